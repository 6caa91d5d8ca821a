/*
 * Saves bookmarks through ContentSync and checks where each one ends up. An accepted bookmark is
 * on the server, keyed by question id under the user's email. A refused one is kept in the local
 * bookmarks table. queued counts that table's rows, so zero means nothing is waiting for a later
 * sync.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import app.database.AppDatabase;

import com.sylavex.study.resources.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    private static int queued(Context context) {
        // The cursor is closed by try-with-resources, so repeated polls from waitUntil do not
        // leave cursors open.
        try (Cursor cursor = new AppDatabase(context).getReadableDatabase().rawQuery("SELECT * FROM bookmarks", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void bookmarkReachesTheServerOrWaitsInTheLocalQueue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppRun.signIn("asha.rao@mail.example", "asha-pass-9");
        new ContentSync(context).saveBookmark("9001", "revise", "1");
        AppRun.waitUntil(() -> "revise".equals(AppRun.SERVER.bookmarks("asha.rao@mail.example").get("9001")));
        // An accepted bookmark leaves no row in the local queue.
        assertEquals(0, queued(context));

        // A note reaches the server whole, with its ampersand, equals, percent and plus signs.
        new ContentSync(context).saveBookmark("9003", "Q1 & Q2 = 50% + 1", "1");
        AppRun.waitUntil(() -> "Q1 & Q2 = 50% + 1".equals(AppRun.SERVER.bookmarks("asha.rao@mail.example").get("9003")));

        // A refused request (wrong key) keeps the bookmark for a later sync.
        AppRun.signedIn("asha.rao@mail.example", "wrong-key", "9");
        new ContentSync(context).saveBookmark("9002", "later", "1");
        // The refused bookmark is queued asynchronously, so the test waits for the row instead of
        // counting once.
        AppRun.waitUntil(() -> queued(context) == 1);
    }
}
