/*
 * Walks through every screen in a fixed order and checks the screen-view hits that the
 * application's tracker records for each. newHits keeps a cursor, seen, into the tracker's
 * sent-hit list, so each assertion covers only the hits sent since the previous call. The steps
 * must run in this order, because later screens need the sign-in and the preferences set by
 * earlier ones.
 */
package com.sylavex.study.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.sylavex.study.resources.activities.CreateNewPassword;
import com.sylavex.study.resources.activities.EnterOtpView;
import com.sylavex.study.resources.activities.FeedbackActivity;
import com.sylavex.study.resources.activities.LoginActivity;
import com.sylavex.study.resources.activities.QuestionsListActivity;
import com.sylavex.study.resources.activities.SSReaderActivity;
import com.sylavex.study.resources.activities.SearchActivity;
import com.sylavex.study.resources.activities.VivaSolutionsActivity;
import com.sylavex.study.resources.activities.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenViewsTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /**
     * Index of the first sent hit not yet returned; it starts at zero for each test instance.
     */
    private int seen;

    /** The screen names of the hits sent since the last call; each hit is a screen view. */
    private List<String> newHits() {
        // In the analytics hit parameters, "&t" is the hit type and "&cd" the screen name; a hit
        // of any other type fails the assertion.
        List<Map<String, String>> hits = SSRApplication.getInstance().getTracker().getSentHits();
        List<String> names = new ArrayList<>();
        for (Map<String, String> hit : hits.subList(seen, hits.size())) {
            assertEquals("screenview", hit.get("&t"));
            names.add(hit.get("&cd"));
        }
        seen = hits.size();
        return names;
    }

    /**
     * Extras come as key and value pairs in order, all strings: intent(X, "type", "qp", "qp_id",
     * "1000") puts type=qp and qp_id=1000. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Waits until the list has bound its row 0, then clicks that row's univ_layout, which picks
     * the first university or stream.
     */
    private static void clickFirst(Activity screen, int list) {
        AppRun.waitUntil(() -> ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.univ_layout).performClick();
    }

    @Test
    public void everyScreenReportsItsView() {
        // Signed out: sign-in, sign-up and its help page; the reset-code screens.
        LoginActivity login = AppRun.launch(LoginActivity.class, intent(LoginActivity.class, "login", ""));
        login.findViewById(R.id.fragment_login_create_account).performClick();
        AppRun.waitUntil(() -> AppRun.shown(login.findViewById(R.id.fragment_sign_up_need_help_button)));
        login.findViewById(R.id.fragment_sign_up_need_help_button).performClick();
        AppRun.follow(login);
        // "Need Help" comes from the activity that the help button starts, which follow launches.
        assertEquals(Arrays.asList("Sign In", "Sign Up", "Need Help"), newHits());
        AppRun.launch(EnterOtpView.class, intent(EnterOtpView.class, "user_name", "Asha", "user_email", "asha.rao@mail.example"));
        AppRun.launch(CreateNewPassword.class, intent(CreateNewPassword.class, "otp_first_time", "false"));
        assertEquals(Arrays.asList("Enter OTP", "Enter New Password"), newHits());

        // Signed in: university, stream (and its missing-stream page), semester.
        AppRun.signIn("asha.rao@mail.example", "asha-pass-9");
        SearchActivity search = AppRun.launch(SearchActivity.class, intent(SearchActivity.class, "stepNo", "university"));
        clickFirst(search, R.id.university_recycler);
        // The course list appears only after a university is picked, so the stream screen's hit
        // comes before the menu click.
        AppRun.waitUntil(() -> search.findViewById(R.id.course_recycler) != null);
        // The missing-course menu item starts the missing-stream page, which follow launches so
        // that it reports its view.
        shadowOf(search).clickMenuItem(R.id.menu_missing_course);
        AppRun.follow(search);
        clickFirst(search, R.id.course_recycler);
        AppRun.waitUntil(() -> search.findViewById(R.id.sem_recycler) != null);
        assertEquals(Arrays.asList("Choose University", "Choose Stream", "Missing Stream Page", "Choose Semester"), newHits());

        // The main screen's two subject tabs, feedback, and the reading screens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_univ_selected", true).putString("product_id", "42").commit();
        AppRun.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        List<String> main = newHits();
        // The two subject tabs can report in either order, so only the count and membership are
        // checked.
        assertEquals(main.toString(), 2, main.size());
        assertTrue(main.toString(), main.containsAll(Arrays.asList("Choose Subject (Solutions)", "Choose Subject (Viva)")));
        AppRun.launch(FeedbackActivity.class, intent(FeedbackActivity.class));
        AppRun.launch(QuestionsListActivity.class, intent(QuestionsListActivity.class, "type", "qp", "qp_id", "1000"));
        AppRun.launch(WebViewActivity.class, intent(WebViewActivity.class, "type", "sample_answer", "product_id", "42", "ques_id", "5000", "ques_no", "1a", "ques", "Q?", "marks", "5"));
        AppRun.launch(VivaSolutionsActivity.class, intent(VivaSolutionsActivity.class, "subject_id", "100", "subject_name", "Maths"));
        AppRun.launch(SSReaderActivity.class, intent(SSReaderActivity.class, "type", "bookmarks", "subject_id", "100", "bookmark", "1", "ques_id", "5000", "ques_no", "1a", "ques", "Q?", "marks", "5"));
        // The expected names are listed in launch order, six hits from five launches.
        assertEquals(Arrays.asList("Feedback", "Questions List", "Web view", "Web view", "Viva Answer View", "Web view"), newHits());
    }
}
