package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolutionsFragmentTest {

    /** The view of the main screen's tab (Solutions or Viva Questions), once it shows the text. */
    static View tabShowing(MainActivity main, Class<?> tab, String text) {
        SubscriptionsFragment tabs = (SubscriptionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.root_frame);
        View view = tabs.getChildFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get().getView();
        AppRun.waitUntil(() -> text.isEmpty() || AppRun.withText(view, text) != null);
        return view;
    }

    @Test
    public void unsubscribedGetTheBuyCardAndSampleAnswers() throws Exception {
        AppRun.signUp("solutions.one@mail.example");
        MainActivity main = AppRun.mainScreen("42");
        View tab = tabShowing(main, SolutionsFragment.class, "BUY NOW");
        assertEquals(View.GONE, tab.findViewById(R.id.subscription_layout).getVisibility());
        AppRun.withText(tab, "BUY NOW").performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(
                main.getString(R.string.domain_url) + "solved-question-papers/northbridge-university-computer-engineering-42?"));

        AppRun.withText(tab, "SAMPLE ANSWERS").performClick();
        AppRun.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("sample_answer", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void subscribedSeeTheirSubjects() throws Exception {
        AppRun.signUp("solutions.two@mail.example");
        AppRun.SERVER.grantSubscription("solutions.two@mail.example", "42");
        MainActivity main = AppRun.mainScreen("42");
        View tab = tabShowing(main, SolutionsFragment.class, "Data Structures");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.subscription_layout).getVisibility());
        View viva = tabShowing(main, SolutionsFragment2.class, "Data Structures");
        assertEquals(View.GONE, viva.findViewById(R.id.no_subscription_layout_viva).getVisibility());
    }

    @Test
    public void recentPaperCardReopensThePaper() throws Exception {
        AppRun.signUp("solutions.three@mail.example");
        // A later run, after a paper was opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("products_downloaded", true).putString("recent_subject_name", "Data Structures")
                .putString("recent_date", "May 2019").putString("recent_qp_id", "5003").commit();
        MainActivity main = AppRun.mainScreen("42");
        View tab = tabShowing(main, SolutionsFragment.class, "BUY NOW");
        AppRun.withText(tab, "May 2019").performClick();
        Intent paper = shadowOf(main).getNextStartedActivity();
        assertEquals("5003", paper.getStringExtra("qp_id"));
        assertEquals("Data Structures", paper.getStringExtra("subject_name"));
    }

    @Test
    public void ratingPromptSendsFeedbackOrOpensTheStore() throws Exception {
        AppRun.signUp("solutions.four@mail.example");
        SharedPreferences shortcuts = RuntimeEnvironment.getApplication().getSharedPreferences("ShortCutPrefs", Context.MODE_PRIVATE);
        shortcuts.edit().putInt("count", 3).commit(); // three earlier days of use
        MainActivity main = AppRun.mainScreen("42");
        View tab = tabShowing(main, SolutionsFragment.class, "NOT REALLY");
        AppRun.withText(tab, "NOT REALLY").performClick();
        AppRun.withText(tab, "The papers I need are missing").performClick();
        AppRun.withText(tab, "SUBMIT").performClick();
        AppRun.waitUntil(() -> shortcuts.getBoolean("is_rated", false));
        assertEquals(View.GONE, tab.findViewById(R.id.complete_rating_layout).getVisibility());
        Map<String, String> sent = AppRun.SERVER.contactMessages().get(AppRun.SERVER.contactMessages().size() - 1);
        assertEquals("Message on Negative Feedback Page", sent.get("subject"));
        assertTrue(sent.get("message").contains("Reason : The papers I need are missing"));

        // Liked: "later" puts the prompt off; "rate now" opens the store listing.
        shortcuts.edit().clear().putInt("count", 3).commit();
        View liked = tabShowing(AppRun.mainScreen("42"), SolutionsFragment.class, "YES!");
        AppRun.withText(liked, "YES!").performClick();
        AppRun.withText(liked, "LATER").performClick();
        assertEquals(0, shortcuts.getInt("count", -1));
        assertEquals(1, shortcuts.getInt("TAG_RATE_LATER_CLICKED_COUNT", 0));
        shortcuts.edit().putInt("count", 3).putString("last_used_date", "").commit();
        MainActivity again = AppRun.mainScreen("42");
        AppRun.withText(tabShowing(again, SolutionsFragment.class, "RATE NOW"), "RATE NOW").performClick();
        assertTrue(shadowOf(again).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        assertTrue(shortcuts.getBoolean("is_rated", false));
    }

    @Test
    public void accessLasts180DaysNeedsTheNetworkFirstAndWaitsForSolutions() throws Exception {
        String email = "solutions.five@mail.example";
        AppRun.signUp(email);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The first run offline: nothing to show but the error layout.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = AppRun.mainScreen("46");
        AppRun.waitUntil(() -> AppRun.withText(offline.getWindow().getDecorView(), offline.getString(R.string.no_net)) != null);
        View tab = tabShowing(offline, SolutionsFragment.class, "");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.error_layout).getVisibility());
        assertFalse(prefs.getBoolean("products_downloaded", false));
        shadowOf(cm).setActiveNetworkInfo(network);
        // A product without solved papers yet offers no purchase.
        View soon = tabShowing(AppRun.mainScreen("46"), SolutionsFragment.class, "Solutions Coming Soon");
        assertEquals(View.GONE, soon.findViewById(R.id.buy_btn).getVisibility());

        AppRun.SERVER.grantSubscription(email, "42", Instant.now().minus(Duration.ofDays(181)));
        tabShowing(AppRun.mainScreen("42"), SolutionsFragment.class, "BUY NOW");
        assertFalse(prefs.getBoolean("subscription_exists", true));
        AppRun.SERVER.grantSubscription(email, "42", Instant.now().minus(Duration.ofDays(179)));
        tabShowing(AppRun.mainScreen("42"), SolutionsFragment.class, "Data Structures");
        assertTrue(prefs.getBoolean("subscription_exists", false));
    }
}
