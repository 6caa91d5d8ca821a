/*
 * Checks that a token refresh makes GCMInstanceIdService register the device's Firebase token for
 * the signed-in user. The test signs in, calls onTokenRefresh, waits for the preference
 * fcm_id_sent_after_login, and then finds the matching install row on the server.
 */
package com.sylavex.study.resources.services;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sylavex.study.resources.AppRun;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMInstanceIdServiceTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /**
     * Stays false until the flag is stored, so the wait below goes on until then.
     */
    private static boolean tokenSent() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("fcm_id_sent_after_login", false);
    }

    @Test
    public void refreshedTokenIsRegisteredForTheSignedInUser() {
        AppRun.signIn("vikram.shah@mail.example", "vikram-pass-10");
        // onTokenRefresh is called directly because the stub service is never triggered by a token
        // change.
        Robolectric.setupService(GCMInstanceIdService.class).onTokenRefresh();

        // The lookup runs only after the flag is set; if no row matches, get() throws and fails
        // the test.
        AppRun.waitUntil(GCMInstanceIdServiceTest::tokenSent);
        // Other tests register the same device token for other users: this user's row is the one.
        Map<String, String> install = AppRun.SERVER.appInstalls().stream()
                .filter(row -> row.get("registration_token").equals(FirebaseInstanceId.getInstance().getToken()))
                .filter(row -> "10".equals(row.get("user_id")))
                .findFirst().get();
        assertEquals("com.sylavex.study.resources", install.get("mobile_app_id"));
    }
}
