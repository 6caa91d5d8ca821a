/*
 * Drives the sign-up form through LoginFragmentTest's helpers. The first test completes a sign-up,
 * follows the login screen to its next activity, and checks the stored preferences and the
 * app-install row that the server recorded for the new user id. The second test goes through the
 * form's own checks first, then two server refusals, then an attempt while offline. Each step
 * types into fields, taps CREATE, and reads either the field's error or the latest toast. Emails
 * and phone numbers built from System.nanoTime keep repeated runs from colliding with accounts the
 * server already holds.
 */
package app.login;

import static app.login.LoginFragmentTest.click;
import static app.login.LoginFragmentTest.error;
import static app.login.LoginFragmentTest.prefs;
import static app.login.LoginFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    static final int CREATE = R.id.create_account_btn;

    static String phone() {
        // %09d zero-pads the remainder to nine digits after a leading 7. For example, a remainder
        // of 123456 gives "7000123456", a ten-digit number.
        return String.format("7%09d", System.nanoTime() % 1000000000L);
    }

    @Test
    public void signUpStoresTheUserAndOpensTheUniversityStep() {
        String email = "new." + System.nanoTime() + "@mail.example";
        LoginActivity login = LoginFragmentTest.loginForm();
        LoginFragmentTest.signUp(login, email, "new-pass-1", phone());
        AppRun.waitUntil(login::isFinishing);
        // follow launches the activity the finished login screen asked for, so this extra is the
        // step that sign-up chose.
        assertEquals("university", AppRun.follow(login).getIntent().getStringExtra("stepNo"));
        assertEquals(email + " New Student true", prefs().getString("user_email", "") + " "
                + prefs().getString("user_name", "") + " " + prefs().getBoolean("is_logged_in", false));
        String id = prefs().getString("user_id", "");
        // The install lookup runs only after the app has flagged the token as sent; searching
        // earlier could miss the row.
        AppRun.waitUntil(() -> prefs().getBoolean("fcm_id_sent_after_login", false));
        assertTrue(AppRun.SERVER.appInstalls().stream().anyMatch(row -> row.get("user_id").equals(id)));
    }

    @Test
    public void signUpChecksTheFormThenShowsTheServersErrors() {
        LoginActivity login = LoginFragmentTest.loginForm();
        // "short" has five characters, one below the six the message names, and "98765" is too
        // short to be a valid phone number.
        LoginFragmentTest.signUp(login, "asha.rao@mail.example", "short", "98765");
        assertEquals("Password should have minimum length of 6 characters", error(login, R.id.password));
        click(login, R.id.fragment_sign_up_need_help_button);
        assertEquals(1, LoginFragmentTest.helpFrom(login));
        // A single space is rejected as empty, so blank names are caught as well as empty ones.
        type(login, R.id.full_name, " ");
        click(login, CREATE);
        assertEquals("Full Name cannot be empty", error(login, R.id.full_name));
        type(login, R.id.full_name, "New Student");
        type(login, R.id.password, "long-pass-1");
        click(login, CREATE);
        assertEquals("Phone number is invalid", error(login, R.id.phone_edittext));
        type(login, R.id.phone_edittext, "98765O4321"); // a letter O for a zero
        click(login, CREATE);
        assertEquals("Phone number is invalid", error(login, R.id.phone_edittext));

        type(login, R.id.phone_edittext, phone());
        click(login, CREATE);
        // Once the form passes its own checks, the server's refusal comes back as a toast. CREATE
        // stays shown, so the form is still open for another try.
        AppRun.waitUntil(() -> "email is invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.shown(login.findViewById(CREATE)));
        type(login, R.id.email, "other." + System.nanoTime() + "@mail.example");
        // This number is expected to be one the server already holds, and that refusal lands on
        // the phone field.
        type(login, R.id.phone_edittext, "9876500009");
        click(login, CREATE);
        AppRun.waitUntil(() -> error(login, R.id.phone_edittext).equals("Mobile Number already registered"));

        LoginFragmentTest.offline(login);
        type(login, R.id.phone_edittext, phone());
        click(login, CREATE);
        // The toast is read without a wait, so the offline case is reported during the click
        // itself.
        assertEquals("Check network connection and try again.", ShadowToast.getTextOfLatestToast());
        // Neither a finished login screen nor a stored auth_key may follow an offline attempt.
        assertFalse(login.isFinishing() || prefs().contains("auth_key"));
    }
}
