/*
 * Signs a user in through the login form, creates an empty paper file under the app's external
 * files directory, then logs out from the profile tab. It then checks that logout clears the
 * default preferences, deletes that file and the examprep.db database, and starts LoginActivity.
 * Every tap is followed by an AppRun.waitUntil, which idles the main looper until the next view or
 * state has appeared.
 */
package app.login;

import static app.login.LoginFragmentTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.LoginActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    @Test
    public void logoutFromTheProfileTabRemovesTheLocalDataAndOpensTheLoginScreen() throws Exception {
        MainActivity main = (MainActivity) LoginFragmentTest.signIn(LoginFragmentTest.loginForm(),
                "asha.rao@mail.example", "asha-pass-9");
        File paper = new File(main.getExternalFilesDir(null), "papers/1.jpg");
        // createNewFile throws when the papers directory is missing, so the directory is made
        // first. The assertTrue also fails if a file was already there, because createNewFile then
        // returns false.
        paper.getParentFile().mkdirs();
        assertTrue(paper.createNewFile());

        // The tab bar is under the main screen's download dialog until the download ends.
        AppRun.waitUntil(() -> prefs().getBoolean("products_downloaded", false)
                && !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.navigation_extras).performClick();
        // The profile tab fills in after the click, so the test waits for the logout button before
        // it reads the name.
        AppRun.waitUntil(() -> AppRun.shown(main.findViewById(R.id.profile_logout)));
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        main.findViewById(R.id.profile_logout).performClick();
        LoginFragmentTest.press(DialogInterface.BUTTON_POSITIVE);
        // The checks below run only after the main screen has been told to finish, which is the
        // last visible step of logout.
        AppRun.waitUntil(main::isFinishing);

        assertTrue(prefs().getAll().isEmpty());
        assertFalse(paper.exists());
        assertFalse(main.getDatabasePath("examprep.db").exists());
        // getNextStartedActivity takes the newest intent the main screen recorded and removes it,
        // so this reads the start that logout made.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
