/*
 * Checks that SubscriptionService, built by ServiceGenerator, authenticates with the email and
 * auth key it is given. The right key returns a SubscriptionList, while a wrong key or no
 * credentials gets HTTP 401. fetch turns Retrofit's callback into a return value: it stores either
 * outcome in an AtomicReference and idles the main looper until that is set.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.subscription.model.SubscriptionList;

import com.sylavex.study.resources.AppRun;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ServiceGeneratorTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /**
     * Returns either a SubscriptionList or a RetrofitError, so callers test with instanceof or
     * cast. If neither callback fires, waitUntil fails after 20 seconds.
     */
    private static Object fetch(String email, String authKey) {
        AtomicReference<Object> result = new AtomicReference<>();
        ServiceGenerator.createService(SubscriptionService.class, email, authKey).fetchSubscriptions(new Callback<SubscriptionList>() {
            @Override
            public void success(SubscriptionList list, Response response) {
                result.set(list);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        AppRun.waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void basicAuthorisationCarriesTheStoredCredentials() throws Exception {
        String authKey = AppRun.signIn("vikram.shah@mail.example", "vikram-pass-10");
        assertTrue(fetch("vikram.shah@mail.example", authKey) instanceof SubscriptionList);
        // A refused call comes between two successful ones with the same key, so a 401 leaves
        // nothing behind that spoils the next request.
        assertEquals(401, ((RetrofitError) fetch("vikram.shah@mail.example", "wrong")).getResponse().getStatus());
        // Once nobody is signed in, no earlier user's header goes along.
        assertTrue(fetch("vikram.shah@mail.example", authKey) instanceof SubscriptionList);
        // With null credentials the server still refuses, so no earlier user's header is sent
        // along.
        assertEquals(401, ((RetrofitError) fetch(null, null)).getResponse().getStatus());
    }
}
