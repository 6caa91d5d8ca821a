/*
 * Exercises the Solutions and Viva tabs that SubscriptionsFragment hosts on the main screen. It
 * covers the buy card and sample answers for users without access, subject lists for subscribers,
 * the recent-paper card, the rating prompt, and the 180-day access window. Each test signs up a
 * fresh account on the server, records a product with AppRun.mainScreen, and waits for visible
 * text with AppRun.showing. Two tests leave the tabs while they are still loading, one by holding
 * AsyncTask's serial executor and one by stopping the Volley queue. These check that results
 * arriving after the tabs are gone cause no failure.
 */
package app.login;

import static com.sylavex.study.resources.AppRun.mainScreen;
import static com.sylavex.study.resources.AppRun.prefs;
import static com.sylavex.study.resources.AppRun.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolutionsFragmentTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /** The view of one of the main screen's tabs: SolutionsFragment or VivaFragment (Viva). */
    private static View tab(MainActivity main, Class<?> type) {
        // root_frame holds SubscriptionsFragment only while the subscription tabs are selected;
        // otherwise this cast throws.
        SubscriptionsFragment tabs = (SubscriptionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.root_frame);
        // findFirst().get() throws NoSuchElementException until a child fragment of that class has
        // been added, so call this only after the main screen has set up its tabs.
        return tabs.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Leaves the tabs for Resources and comes back, then leaves again before the tabs' lists are read. */
    private static void leaveBeforeTheListsLoad(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationBar);
        nav.setSelectedItemId(R.id.resources);
        shadowOf(Looper.getMainLooper()).idle();
        // The latch parks the serial executor, so every AsyncTask queued after this one waits
        // behind it until countDown runs.
        CountDownLatch slowDisk = new CountDownLatch(1); // the database reads take their time
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowDisk.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Returning to my content rebuilds the tabs, and their reads queue behind the blocked
        // task. Leaving again at once removes the tabs while those reads are still pending.
        nav.setSelectedItemId(R.id.navigation_my_content);
        shadowOf(Looper.getMainLooper()).idle();
        nav.setSelectedItemId(R.id.resources);
        shadowOf(Looper.getMainLooper()).idle();
        // countDown runs inside settled, so the held reads finish and deliver to tabs that are
        // gone. settled then idles until every task, request and main-looper message is done, so
        // any failure in those late callbacks is raised here.
        AppRun.settled(() -> {
            slowDisk.countDown();
            return null;
        });
    }

    @Test
    public void unsubscribedGetTheBuyCardAndSampleAnswers() throws Exception {
        AppRun.signUp("solutions.one@mail.example");
        MainActivity main = mainScreen("42");
        View tab = tab(main, SolutionsFragment.class);
        showing(tab, "BUY NOW").performClick(); // product 42 has a price
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the prefix is compared, so the query string after "?" may carry any parameters. The
        // path ends in the product id, 42.
        assertTrue(browser.getDataString().startsWith(
                main.getString(R.string.domain_url) + "solved-question-papers/northbridge-university-computer-engineering-42?"));
        assertEquals(View.GONE, tab.findViewById(R.id.subscription_layout).getVisibility());
        showing(tab(main, VivaFragment.class), "BUY NOW"); // the Viva tab offers the same

        showing(tab, "SAMPLE ANSWERS").performClick();
        // Sample answers start their activity only after some background work, so the intent is
        // waited for rather than read at once.
        AppRun.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("sample_answer", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void subscribedSeeTheirSubjectsInBothTabs() throws Exception {
        AppRun.signUp("solutions.two@mail.example");
        // The grant is made before mainScreen, so the app's first download for product 42 already
        // sees the subscription.
        AppRun.SERVER.grantSubscription("solutions.two@mail.example", "42");
        MainActivity main = mainScreen("42");
        showing(tab(main, SolutionsFragment.class), "Data Structures");
        showing(tab(main, VivaFragment.class), "Data Structures");
        assertEquals(View.GONE, main.findViewById(R.id.no_subscription_layout_viva).getVisibility());
    }

    @Test
    public void leavingTheTabsBeforeTheirListsLoadIsQuiet() throws Exception {
        AppRun.signUp("solutions.six@mail.example");
        // This first online visit stores product 42, so the offline run below has something to
        // show.
        showing(tab(mainScreen("42"), SolutionsFragment.class), "BUY NOW");
        AppRun.network(false); // a later run offline: the buy card from the stored product
        // mainScreen records the product with a direct HTTP call, which the shadowed connectivity
        // check does not block.
        leaveBeforeTheListsLoad(mainScreen("42"));
        AppRun.network(true);
        // The same early departure is repeated on the subscribed branch, where the tabs load
        // subject lists instead of the buy card.
        AppRun.SERVER.grantSubscription("solutions.six@mail.example", "42");
        MainActivity main = mainScreen("42");
        showing(tab(main, SolutionsFragment.class), "Data Structures");
        leaveBeforeTheListsLoad(main);
        // The resources tab still fills afterwards, so the app carries on normally after the late
        // results.
        showing(AppRun.rows(main, R.id.qp_recycler), "Data Structures");
    }

    @Test
    public void leavingTheTabsBeforeTheServerAnswersIsQuiet() throws Exception {
        AppRun.signUp("solutions.seven@mail.example");
        RequestQueue queue = SSRApplication.getInstance().getRequestQueue();
        queue.stop(); // the server answers only once the tabs are left
        MainActivity main = mainScreen("42");
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationBar);
        nav.setSelectedItemId(R.id.resources);
        shadowOf(Looper.getMainLooper()).idle();
        queue.start(); // the test's end (quietEnd) waits until every reply is handled
        // The list is read only after the queue restarts, so the delayed replies arrive while the
        // resources tab is showing.
        showing(AppRun.rows(main, R.id.qp_recycler), "Data Structures");
    }

    @Test
    public void recentPaperCardReopensThePaper() throws Exception {
        AppRun.signUp("solutions.three@mail.example");
        prefs().edit().putBoolean("products_downloaded", true).putString("recent_subject_name", "Data Structures")
                .putString("recent_date", "May 2019").putString("recent_qp_id", "5003").commit(); // a later run
        MainActivity main = mainScreen("42");
        // The card shows recent_date, and tapping it puts recent_qp_id into the next intent as
        // qp_id.
        showing(tab(main, SolutionsFragment.class), "May 2019").performClick();
        assertEquals("5003", shadowOf(main).getNextStartedActivity().getStringExtra("qp_id"));
    }

    @Test
    public void ratingPromptSendsFeedbackOrOpensTheStore() throws Exception {
        AppRun.signUp("solutions.four@mail.example");
        SharedPreferences shortcuts = RuntimeEnvironment.getApplication().getSharedPreferences("ShortCutPrefs", Context.MODE_PRIVATE);
        shortcuts.edit().putInt("count", 3).commit(); // three earlier days of use
        View tab = tab(mainScreen("42"), SolutionsFragment.class);
        // The negative path goes NOT REALLY, then a reason, then SUBMIT. It ends with is_rated
        // true, the prompt hidden, and a contact message sent to the server.
        showing(tab, "NOT REALLY").performClick();
        showing(tab, "The papers I need are missing").performClick();
        showing(tab, "SUBMIT").performClick();
        AppRun.waitUntil(() -> shortcuts.getBoolean("is_rated", false));
        assertEquals(View.GONE, tab.findViewById(R.id.complete_rating_layout).getVisibility());
        // Index size minus one takes the newest message, so messages from other tests on the same
        // server do not affect this check.
        Map<String, String> sent = AppRun.SERVER.contactMessages().get(AppRun.SERVER.contactMessages().size() - 1);
        assertEquals("Message on Negative Feedback Page", sent.get("subject"));
        assertTrue(sent.get("message").contains("Reason : The papers I need are missing"));

        // Liked: "later" puts the prompt off; "rate now" opens the store listing.
        shortcuts.edit().clear().putInt("count", 3).commit();
        View liked = tab(mainScreen("42"), SolutionsFragment.class);
        showing(liked, "YES!").performClick();
        showing(liked, "LATER").performClick();
        // LATER resets the day count to 0 and adds one to TAG_RATE_LATER_CLICKED_COUNT.
        assertEquals(0, shortcuts.getInt("count", -1));
        assertEquals(1, shortcuts.getInt("TAG_RATE_LATER_CLICKED_COUNT", 0));
        // With count back at 3 and last_used_date emptied, the next launch shows the prompt again,
        // this time on its positive branch.
        shortcuts.edit().putInt("count", 3).putString("last_used_date", "").commit();
        MainActivity again = mainScreen("42");
        showing(tab(again, SolutionsFragment.class), "RATE NOW").performClick();
        assertTrue(shadowOf(again).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        // RATE NOW both opens the store listing and marks the app as rated.
        assertTrue(shortcuts.getBoolean("is_rated", false));
    }

    @Test
    public void accessLasts180DaysNeedsTheNetworkFirstAndWaitsForSolutions() throws Exception {
        String email = "solutions.five@mail.example";
        AppRun.signUp(email);
        AppRun.network(false); // the first run offline: nothing to show but the error layout
        MainActivity offline = mainScreen("46");
        showing(offline.getWindow().getDecorView(), offline.getString(R.string.no_net));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.error_layout).getVisibility());
        // An offline first run stores no products, so the next online launch still has to download
        // them.
        assertFalse(prefs().getBoolean("products_downloaded", false));
        AppRun.network(true);
        // A product without solved papers yet offers no purchase.
        MainActivity soon = mainScreen("46");
        showing(tab(soon, SolutionsFragment.class), "Solutions Coming Soon");
        // The Solutions tab says "Solutions Coming Soon" and buy_btn is gone, so product 46 offers
        // no purchase.
        assertEquals(View.GONE, soon.findViewById(R.id.buy_btn).getVisibility());

        // A grant dated 181 days ago is one day past the 180-day window, so the buy card shows
        // again. The grant below, 179 days ago, is one day inside it and shows the subjects.
        AppRun.SERVER.grantSubscription(email, "42", Instant.now().minus(Duration.ofDays(181)));
        showing(tab(mainScreen("42"), SolutionsFragment.class), "BUY NOW");
        // The default passed is true, the opposite of the expected value, so the assertion holds
        // only if the app wrote false.
        assertFalse(prefs().getBoolean("subscription_exists", true));
        AppRun.SERVER.grantSubscription(email, "42", Instant.now().minus(Duration.ofDays(179)));
        showing(tab(mainScreen("42"), SolutionsFragment.class), "Data Structures");
        assertTrue(prefs().getBoolean("subscription_exists", false));
    }
}
