/*
 * Tests the onboarding search screen, which walks a new user through university, course and
 * semester steps; the step comes from the "stepNo" extra or from the app's own launch routing.
 * Each test signs up a fresh user through AppRun, drives the screen by tapping visible text, and
 * checks the shared preferences and the server records the choices leave. Further tests cover the
 * missing-course form, the semester bottom sheet on its own, broadcasts after the screen is
 * destroyed, Back on first and later runs, and offline loading, including that Volley dispatcher
 * threads end.
 */
package com.sylavex.study.resources.activities;

import static com.sylavex.study.resources.AppRun.prefs;
import static com.sylavex.study.resources.AppRun.showing;
import static com.sylavex.study.resources.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.login.SemBottomSheetFragment;
import app.ui.papers.SearchResultsAdapter;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /** The app's own start for a signed-in user who has not chosen a product yet. */
    private static SearchActivity start() {
        // A launcher intent makes MainActivity route as on a cold start; for this user it forwards
        // to SearchActivity, which follow returns, and the cast fails if it goes elsewhere.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return (SearchActivity) AppRun.follow(AppRun.launch(MainActivity.class, launcher));
    }

    /**
     * Launches SearchActivity directly at a named step ("university" or "semester" here) through
     * the stepNo extra, skipping the steps before it.
     */
    private static SearchActivity atStep(String step) {
        return AppRun.launch(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("stepNo", step));
    }

    @Test
    public void choosesUniversityCourseAndSemester() throws Exception {
        AppRun.signUp("onboard.one@mail.example");
        SearchActivity activity = start();
        View search = activity.getWindow().getDecorView();
        tap(search, "Northbridge University");
        showing(search, "Computer Engineering");
        ((EditText) search.findViewById(R.id.course_search_card).findViewById(R.id.search_query)).setText("mech");
        // Typing "mech" filters the course list; waiting until Computer Engineering is gone proves
        // the filter ran before the next tap.
        AppRun.waitUntil(() -> AppRun.withText(search, "Computer Engineering") == null);
        tap(search, "Mechanical Engineering");
        tap(search, "Semester 3");
        // Picking a semester completes onboarding; is_univ_selected turning true marks the choice
        // saved, and NBU Mechanical Semester 3 is product 44.
        AppRun.waitUntil(() -> prefs().getBoolean("is_univ_selected", false));
        assertEquals("44", prefs().getString("product_id", ""));

        // The main screen opens for product 44; its users/me answer names the product's course
        // (row 22) only if userProfiles/add recorded the choice.
        MainActivity main = (MainActivity) AppRun.follow(activity);
        AppRun.waitUntil(() -> "22".equals(prefs().getString("course_id", "")));
        showing(main.getWindow().getDecorView(), "GET FREE SUBSCRIPTION"); // product 44 costs nothing
        // prod_name joins the short university name, the course and the semester.
        assertEquals("NBU ME, Sem 3", ((TextView) main.findViewById(R.id.prod_name)).getText().toString());
    }

    @Test
    public void reportsAMissingCourseFromTheCourseStep() throws Exception {
        AppRun.signUp("onboard.two@mail.example");
        SearchActivity activity = start();
        View search = activity.getWindow().getDecorView();
        tap(search, "Eastvale Technological University");
        showing(search, "Pharmacy");
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        // The missing-course menu item exists only once the course step's menu is built, so the
        // test waits for it before invoking it.
        AppRun.waitUntil(() -> toolbar.getMenu().findItem(R.id.menu_missing_course) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_missing_course, 0);

        // The menu item starts MissingStreamActivity, which follow returns.
        MissingStreamActivity form = (MissingStreamActivity) AppRun.follow(activity);
        ((EditText) form.findViewById(R.id.error_edittext)).setText("Civil Engineering");
        ((EditText) form.findViewById(R.id.college_name_edt)).setText("Eastvale");
        showing(form.getWindow().getDecorView(), "Submit").performClick();
        // The form finishes after sending, so the server's last contact message is this one; the
        // two fields are joined as "Missing Stream : ... \nCollege : ...".
        AppRun.waitUntil(form::isFinishing);
        Map<String, String> sent = AppRun.SERVER.contactMessages().get(AppRun.SERVER.contactMessages().size() - 1);
        assertEquals("Message on Missing Stream Page", sent.get("subject"));
        assertTrue(sent.get("message").startsWith("Missing Stream : Civil Engineering \nCollege : Eastvale"));
        assertEquals("onboard.two@mail.example", sent.get("email"));
    }

    @Test
    public void semesterSheetListsTheSemestersOfTheStoredCourse() throws Exception {
        AppRun.signUp("onboard.three@mail.example");
        // course_id as users/me stores it: the institute course of product 42 (NBU CE).
        prefs().edit().putString("course_id", "21").putString("product_id", "42").commit();
        // The sheet is shown over an activity at the semester step, and its dialog appears later,
        // hence the wait on sheet.dialog.
        SemBottomSheetFragment sheet = new SemBottomSheetFragment();
        sheet.show(atStep("semester").getSupportFragmentManager(), null);
        AppRun.waitUntil(() -> sheet.dialog != null);
        tap(sheet.dialog.getWindow().getDecorView(), "Semester 4");
        AppRun.waitUntil(() -> !sheet.dialog.isShowing());
        // Choosing Semester 4 of course 21 records product 43 as recent_product_id, while
        // product_id stays 42.
        assertEquals("43", prefs().getString("recent_product_id", ""));
        assertEquals("42", prefs().getString("product_id", ""));
    }

    /** The threads of every started Volley queue. */
    private static Set<Thread> dispatchers() {
        // Picks Volley's cache and network dispatcher threads from all live threads; comparing
        // sets taken before and after shows whether a started queue left threads running.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof CacheDispatcher || t instanceof NetworkDispatcher).collect(Collectors.toSet());
    }

    @Test
    public void aClosedSearchScreenNoLongerListens() throws Exception {
        AppRun.signUp("onboard.five@mail.example");
        // A controller is used so the activity can be taken through pause, stop and destroy
        // explicitly.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("stepNo", "university")).setup();
        search.pause().stop().destroy();
        // After destroy, an ACTION_SEARCH broadcast with fragment_name "done" must start no
        // activity, so the screen's receiver is no longer registered.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("ACTION_SEARCH").putExtra("fragment_name", "done"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(search.get()).getNextStartedActivity());
    }

    @Test
    public void semesterStepAloneBackAndNoNetwork() throws Exception {
        // Dispatcher threads already alive before this test starts any queue.
        Set<Thread> before = dispatchers();
        AppRun.signUp("onboard.four@mail.example");
        // The semester step lists the semesters of institute course 21; first_time true makes this
        // launch count as the first run.
        prefs().edit().putString("instituteCourseIdTag", "21").putBoolean("first_time", true).commit();
        SearchResultsAdapter.url = ""; // a fresh process, in which the university step has not run
        SearchActivity search = atStep("semester");
        search.onBackPressed(); // the first run: Back asks for a choice and stays
        assertNull(shadowOf(search).getNextStartedActivity());
        tap(search.getWindow().getDecorView(), "Semester 4");
        // The semester tap starts the next activity asynchronously; follow then opens it.
        AppRun.waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        AppRun.follow(search);
        // users/me names the course of product 43 only if userProfiles/add recorded it.
        AppRun.waitUntil(() -> "21".equals(prefs().getString("course_id", "")));

        SearchActivity later = atStep("semester");
        later.onBackPressed(); // a later run: Back leaves for the main screen
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());

        // No network: the university step says so and loads once it is back; a filter that
        // matches nothing empties the list until cleared.
        AppRun.network(false);
        SearchActivity offline = atStep("university");
        // Offline, the step shows no_net in msgText instead of a list.
        assertEquals(offline.getString(R.string.no_net), ((TextView) offline.findViewById(R.id.msgText)).getText().toString());
        AppRun.network(true);
        // Tapping the empty-results area retries the load, now that the network is back.
        offline.findViewById(R.id.noResultsLayout).performClick();
        View screen = offline.getWindow().getDecorView();
        showing(screen, "Northbridge University");
        ((EditText) offline.findViewById(R.id.search_query)).setText("zzz");
        AppRun.waitUntil(() -> AppRun.withText(screen, "Northbridge University") == null);
        // The clean button clears the query, and the full list returns.
        offline.findViewById(R.id.clean).performClick();
        showing(screen, "Northbridge University");
        // The university step's own request queue stops once answered.
        AppRun.waitUntil(() -> before.containsAll(dispatchers()));
    }
}
