/*
 * Robolectric tests of AppDatabase on the test application's context. The first checks that
 * subscriptions are split by their subscribed_at time into active and expired lists, and that the
 * counts also land in default shared preferences. The second checks that storing an answer or viva
 * row again keeps a single row together with the bookmark, notes and read flag set on it.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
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

    /**
     * Builds one subscription row whose subscribed_at is now plus offsetMillis, formatted in UTC
     * to the second. A positive offset dates it in the future and a negative one in the past.
     */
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
        // One day is 86,400,000 ms. The 24L makes this a long, so multiples such as 20 * day stay
        // in long arithmetic.
        long day = 24L * 60 * 60 * 1000;
        database.insertSubscription(subscription("s1", "p1", 10 * day));
        // The same s1 row is inserted twice; the active count of 2 asserted below (s1 and s2)
        // shows the duplicate does not add a row.
        database.insertSubscription(subscription("s1", "p1", 10 * day));
        database.insertSubscription(subscription("s2", "p2", 20 * day));
        // Dated one day back, this is the only row the test expects in the expired list.
        database.insertSubscription(subscription("s_", "p3", -day));

        assertEquals(2, database.getActiveSubscriptions().size());
        assertEquals("p3", database.getExpiredSubscriptions().get(0).get("product_id"));
        assertEquals(2, database.getActiveSubscriptionCount());
        assertEquals(1, database.getExpiredSubscriptionCount());
        // After the count calls, both counts are expected as strings under these
        // default-preference keys: "2" active and "1" expired.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("active_subs_count", null));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("expired_subs_count", null));
    }

    @Test
    public void answersAndVivaStoredAgainKeepOneRowWithItsBookmarkNotesAndReadFlag() {
        AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> answer = new HashMap<>();
        answer.put("qp_id", "5003");
        answer.put("subject_id", "101");
        answer.put("question_id", "9101");
        answer.put("answer", "A stack.");
        database.insertAnswer(answer);
        // Bookmark flag "1" and note "revise" are set on question 9101 before the second insert,
        // which changes only the answer text.
        database.updateBookmark("1", "revise", "9101");
        answer.put("answer", "A stack (LIFO).");
        database.insertAnswer(answer);
        // Queried by plain SQL so the check sees the row as stored, not through the helper's own
        // getters.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT is_bookmarked, notes, answer FROM answers WHERE question_id = ?", new String[]{"9101"})) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Expects one row whose bookmark and note survived while the answer took the new text.
            assertEquals("1 revise A stack (LIFO).", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
        }

        HashMap<String, String> viva = new HashMap<>();
        viva.put("viva_id", "7003");
        viva.put("subject_id", "101");
        database.saveViva(viva);
        // Sets the read flag directly by SQL so there is a value the second saveViva could
        // overwrite.
        database.getWritableDatabase().execSQL("UPDATE viva SET is_viva_ans_read = 1 WHERE viva_id LIKE ?", new Object[]{"7003"});
        database.saveViva(viva);
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT is_viva_ans_read FROM viva WHERE viva_id = ?", new String[]{"7003"})) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Still "1" after saving the same viva_id again, so saveViva is expected to keep the
            // existing read flag and not add a row.
            assertEquals("1", cursor.getString(0));
        }
    }
}
