package com.sylavex.study.resources.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Map;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import app.login.SemBottomSheetFragment;
import app.ui.papers.SearchResultsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static SearchActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return (SearchActivity) AppRun.follow(AppRun.launch(MainActivity.class, launcher));
    }

    private static View shown(SearchActivity search, String text) {
        return AppRun.withText(search.getWindow().getDecorView(), text);
    }

    /** Waits for a row of the current step and taps it. */
    private static void tap(SearchActivity search, String text) {
        AppRun.waitUntil(() -> shown(search, text) != null);
        ((View) shown(search, text).getParent()).performClick();
    }

    @Test
    public void choosesUniversityCourseAndSemester() throws Exception {
        AppRun.signUp("onboard.one@mail.example");
        SearchActivity search = start();
        tap(search, "Northbridge University");
        AppRun.waitUntil(() -> shown(search, "Computer Engineering") != null);
        ((EditText) search.findViewById(R.id.course_search_card).findViewById(R.id.search_query)).setText("mech");
        AppRun.waitUntil(() -> shown(search, "Computer Engineering") == null);
        tap(search, "Mechanical Engineering");
        tap(search, "Semester 3");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppRun.waitUntil(() -> prefs.getBoolean("is_univ_selected", false));
        assertEquals("44", prefs.getString("product_id", ""));
        assertEquals("Sem 3", prefs.getString("sem_name", ""));
        // The main screen opens for product 44; its users/me answer names the product's course
        // (row 22) only if userProfiles/add recorded the choice.
        MainActivity main = (MainActivity) AppRun.follow(search);
        AppRun.waitUntil(() -> "22".equals(prefs.getString("course_id", "")));
        AppRun.waitUntil(() -> AppRun.withText(main.getWindow().getDecorView(), "GET FREE SUBSCRIPTION") != null);
        assertEquals("NBU ME, Sem 3", ((android.widget.TextView) main.findViewById(R.id.prod_name)).getText().toString());
    }

    @Test
    public void reportsAMissingCourseFromTheCourseStep() throws Exception {
        AppRun.signUp("onboard.two@mail.example");
        SearchActivity search = start();
        tap(search, "Eastvale Technological University");
        AppRun.waitUntil(() -> shown(search, "Pharmacy") != null);
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        AppRun.waitUntil(() -> toolbar.getMenu().findItem(R.id.menu_missing_course) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_missing_course, 0);

        MissingStreamActivity form = (MissingStreamActivity) AppRun.follow(search);
        ((EditText) form.findViewById(R.id.error_edittext)).setText("Civil Engineering");
        ((EditText) form.findViewById(R.id.college_name_edt)).setText("Eastvale");
        AppRun.withText(form.getWindow().getDecorView(), "Submit").performClick();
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
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("course_id", "21").putString("product_id", "42").commit();
        SearchActivity search = AppRun.launch(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("stepNo", "semester"));
        SemBottomSheetFragment sheet = new SemBottomSheetFragment();
        sheet.show(search.getSupportFragmentManager(), null);
        AppRun.waitUntil(() -> sheet.dialog != null && AppRun.withText(sheet.dialog.getWindow().getDecorView(), "Semester 4") != null);
        ((View) AppRun.withText(sheet.dialog.getWindow().getDecorView(), "Semester 4").getParent()).performClick();
        AppRun.waitUntil(() -> !sheet.dialog.isShowing());
        assertEquals("43", prefs.getString("recent_product_id", ""));
        assertEquals("42", prefs.getString("product_id", ""));
    }

    private static SearchActivity atStep(String step) {
        return AppRun.launch(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("stepNo", step));
    }

    @Test
    public void semesterStepAloneBackAndNoNetwork() throws Exception {
        AppRun.signUp("onboard.four@mail.example");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("instituteCourseIdTag", "21").putBoolean("first_time", true).commit();
        SearchResultsAdapter.url = ""; // a fresh process, in which the university step has not run
        SearchActivity search = atStep("semester");
        // The first run: Back asks for a choice and stays.
        search.onBackPressed();
        assertNull(shadowOf(search).getNextStartedActivity());
        tap(search, "Semester 4");
        AppRun.waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        AppRun.follow(search);
        // users/me names the course of product 43 only if userProfiles/add recorded it.
        AppRun.waitUntil(() -> "21".equals(prefs.getString("course_id", "")));

        // A later run: Back leaves for the main screen.
        SearchActivity later = atStep("semester");
        later.onBackPressed();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());

        // No network: the university step says so, and loads once it is back; a filter that
        // matches nothing empties the list until cleared.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchActivity offline = atStep("university");
        TextView message = offline.findViewById(R.id.msgText);
        assertEquals(offline.getString(R.string.no_net), message.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        offline.findViewById(R.id.noResultsLayout).performClick();
        AppRun.waitUntil(() -> shown(offline, "Northbridge University") != null);
        EditText filter = offline.findViewById(R.id.search_query);
        filter.setText("zzz");
        AppRun.waitUntil(() -> shown(offline, "Northbridge University") == null);
        offline.findViewById(R.id.clean).performClick();
        AppRun.waitUntil(() -> shown(offline, "Northbridge University") != null);
    }
}
