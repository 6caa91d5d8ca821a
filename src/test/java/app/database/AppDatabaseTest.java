package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private static HashMap<String, String> subscription(String id, String productId, long offsetMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        HashMap<String, String> row = new HashMap<>();
        row.put("subscription_id", id);
        row.put("product_id", productId);
        row.put("subscribed_at", format.format(new Date(System.currentTimeMillis() + offsetMillis)));
        return row;
    }

    @Test
    public void subscriptionsSplitIntoActiveAndExpiredAndStoreTheirCounts() {
        Context context = RuntimeEnvironment.getApplication();
        AppDatabase database = new AppDatabase(context);
        long day = 24L * 60 * 60 * 1000;
        database.insertSubscription(subscription("s1", "p1", 10 * day));
        database.insertSubscription(subscription("s1", "p1", 10 * day));
        database.insertSubscription(subscription("s2", "p2", 20 * day));
        database.insertSubscription(subscription("s_", "p3", -day));

        assertEquals(2, database.getActiveSubscriptions().size());
        assertEquals("p3", database.getExpiredSubscriptions().get(0).get("product_id"));
        assertEquals(2, database.getActiveSubscriptionCount());
        assertEquals(1, database.getExpiredSubscriptionCount());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("active_subs_count", null));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("expired_subs_count", null));
    }
}
