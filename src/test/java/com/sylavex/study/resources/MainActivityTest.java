/*
 * Checks MainActivity's routing from stored state, starting it each time with a launcher intent.
 * With no login it routes to LoginActivity, after login without a university it routes to
 * SearchActivity at the university step, and once a university and product are stored it stays
 * with its tabs. The three cases run in sequence in one test, each adding state on top of the one
 * before.
 */
package com.sylavex.study.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sylavex.study.resources.activities.LoginActivity;
import com.sylavex.study.resources.activities.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    private static MainActivity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return AppRun.launch(MainActivity.class, intent);
    }

    @Test
    public void routesOnTheStoredLoginAndUniversity() {
        // Not logged in: the intro, whose skip button shows the login form.
        LoginActivity login = (LoginActivity) AppRun.follow(start());
        login.findViewById(R.id.fragment_intro_skip_login_button).performClick();
        AppRun.waitUntil(() -> AppRun.shown(login.findViewById(R.id.fragment_login_email)));

        // Logged in without a university: the university step.
        AppRun.signedIn("ann@mail.example", "key", "1");
        SearchActivity search = (SearchActivity) AppRun.follow(start());
        assertEquals("university", search.getIntent().getStringExtra("stepNo"));

        // University chosen: the main screen with its tabs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_univ_selected", true).putString("product_id", "101").commit();
        MainActivity main = start();
        assertTrue(AppRun.shown(main.findViewById(R.id.bottomNavigationBar)));
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // The tab order is fixed: Solutions first, then Viva Questions.
        assertEquals("Solutions", tabs.getTabAt(0).getText().toString());
        assertEquals("Viva Questions", tabs.getTabAt(1).getText().toString());
    }
}
