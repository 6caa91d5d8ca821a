/*
 * Robolectric end-to-end tests of signing in, driven through the real screens. Launching
 * MainActivity with nobody signed in leads to LoginActivity, and the intro's skip button opens the
 * login form. Small helpers type into fields, click views, press dialog buttons and read field
 * errors, while AppRun.SERVER is read for the install rows, mails and contact messages that
 * requests left on the server. The tests cover sign-in, input and network errors, the
 * forgot-password code path through EnterOtpView and CreateNewPassword, and the need-help dialogs.
 * Several rely on the existing account that sign-in expects to return as user id 9 with product
 * 42.
 */
package app.login;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.CreateNewPassword;
import com.sylavex.study.resources.activities.EnterOtpView;
import com.sylavex.study.resources.activities.LoginActivity;
import com.sylavex.study.resources.activities.NeedHelpActivity;
import com.sylavex.study.resources.activities.SearchActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /**
     * View ids of the login form used by every test. The single next button serves both the e-mail
     * step and the password step.
     */
    static final int EMAIL = R.id.fragment_login_email, PASSWORD = R.id.fragment_login_password,
            NEXT = R.id.fragment_login_next_button;

    /** The app's start with nobody signed in: the intro. */
    static LoginActivity start() {
        // A launcher intent like the home screen's, so MainActivity runs its normal start path.
        // With nobody signed in, the activity it starts is expected to be LoginActivity, as the
        // cast requires.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return (LoginActivity) AppRun.follow(AppRun.launch(MainActivity.class, launcher));
    }

    static LoginActivity loginForm() {
        LoginActivity login = start();
        click(login, R.id.fragment_intro_skip_login_button);
        // The form appears asynchronously after the skip click, so callers wait for the e-mail
        // field before typing.
        AppRun.waitUntil(() -> AppRun.shown(login.findViewById(EMAIL)));
        return login;
    }

    static Activity signIn(LoginActivity login, String email, String password) {
        // The first next submits the e-mail step and the second the password. The test then waits
        // until LoginActivity finishes and returns the activity it started.
        type(login, EMAIL, email);
        click(login, NEXT);
        type(login, PASSWORD, password);
        click(login, NEXT);
        AppRun.waitUntil(login::isFinishing);
        return AppRun.follow(login);
    }

    /** The create-account link with the e-mail typed, then the sign-up form filled and sent. */
    static void signUp(LoginActivity login, String email, String password, String phone) {
        type(login, EMAIL, email);
        click(login, R.id.fragment_login_create_account);
        // The sign-up form replaces the login form asynchronously; typing before its button is
        // shown would reach views not yet on screen.
        AppRun.waitUntil(() -> AppRun.shown(login.findViewById(R.id.create_account_btn)));
        type(login, R.id.full_name, "New Student");
        type(login, R.id.password, password);
        type(login, R.id.phone_edittext, phone);
        click(login, R.id.create_account_btn);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the main-looper work the button click posted, such as dismissal and activity
        // starts, before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a view on screen (a snackbar's too) shows the text. */
    static boolean shows(View view, String text) {
        // A view matches only if it is a shown TextView whose text equals the target exactly. The
        // search then recurses into every child of a ViewGroup, and |= keeps any match, so text
        // shown in a snackbar inside the decor view is found.
        boolean found = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void offline(Activity activity) {
        // A null active network is how ConnectivityManager reports no connection, which the error
        // test expects to produce the no-network text.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static int helpFrom(Activity activity) {
        // Takes, and removes from Robolectric's queue, the next activity this one started, and
        // reads its origin extra, 0 if absent. The tests expect 2 from the OTP screen and 3 from
        // the forgot-password dialog.
        return shadowOf(activity).getNextStartedActivity().getIntExtra("called Need Help Activity from", 0);
    }

    @Test
    public void introMovesTheLogoThenSkipOpensTheLoginForm() {
        LoginActivity login = start();
        // At launch the skip button is hidden; it is expected to show only after two seconds of
        // main-looper time.
        assertFalse(AppRun.shown(login.findViewById(R.id.fragment_intro_skip_login_button)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppRun.shown(login.findViewById(R.id.fragment_intro_skip_login_button)));
        click(login, R.id.fragment_intro_skip_login_button);
        AppRun.waitUntil(() -> AppRun.shown(login.findViewById(EMAIL)));
    }

    @Test
    public void signInStoresTheAccountRegistersTheDeviceAndOpensTheMainScreen() {
        LoginActivity login = loginForm();
        assertTrue(signIn(login, "asha.rao@mail.example", "asha-pass-9") instanceof MainActivity);
        Map<String, ?> stored = prefs().getAll();
        // The stored account fields, in the order user_id, user_name, user_email, product_id, must
        // match what the server returned for this account.
        assertEquals(List.of("9", "Asha Rao", "asha.rao@mail.example", "42"), List.of(stored.get("user_id"),
                stored.get("user_name"), stored.get("user_email"), stored.get("product_id")));
        // auth_key is checked only for length 32, since its value is generated by the server.
        assertEquals(32, stored.get("auth_key").toString().length());
        // The FCM id is sent in the background after login, so the test waits for this flag before
        // looking for the server's install row.
        AppRun.waitUntil(() -> prefs().getBoolean("fcm_id_sent_after_login", false));
        String device = new DeviceInfo(login).getDeviceId();
        // The server must hold an install row pairing user 9 with the same device id that
        // DeviceInfo computes locally.
        assertTrue(AppRun.SERVER.appInstalls().stream()
                .anyMatch(row -> row.get("user_id").equals("9") && row.get("mobile_device_id").equals(device)));
    }

    @Test
    public void signInErrorsKeepTheForm() {
        LoginActivity login = loginForm();
        // Next with an empty e-mail stays on the e-mail step and sets the field error.
        click(login, NEXT);
        assertEquals("Please fill your email", error(login, EMAIL));
        type(login, EMAIL, "asha.rao@mail.example");
        // The first next moves to the password step; the second submits an empty password.
        click(login, NEXT);
        click(login, NEXT);
        assertEquals("Password cannot be empty", error(login, PASSWORD));

        type(login, PASSWORD, "wrong-pass");
        click(login, NEXT);
        // A wrong password gives the generic failure text, shown outside the form fields, so the
        // whole decor view is searched.
        AppRun.waitUntil(() -> shows(login.getWindow().getDecorView(), login.getString(R.string.swwta)));
        // With the network removed, even the right password fails, this time with the no-network
        // text.
        offline(login);
        type(login, PASSWORD, "asha-pass-9");
        click(login, NEXT);
        AppRun.waitUntil(() -> shows(login.getWindow().getDecorView(), login.getString(R.string.no_net)));
        // Neither failure may finish the screen or store an auth key.
        assertFalse(login.isFinishing() || prefs().contains("auth_key"));
    }

    @Test
    public void forgotPasswordMailsACodeThenTheNewPasswordSignsIn() {
        // A fresh address per run, and a phone of 8 followed by nine digits of nanoTime. For
        // example, a remainder of 123456 gives 8000123456, so each run signs up a new account.
        String email = "reset." + System.nanoTime() + "@mail.example";
        signUp(loginForm(), email, "old-pass-1", String.format("8%09d", System.nanoTime() % 1000000000L));
        AppRun.waitUntil(() -> prefs().getBoolean("is_logged_in", false));
        prefs().edit().clear().commit(); // another device
        // Discards the activities the sign-up started, so the following launches see only this
        // flow's starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        LoginActivity login = loginForm();
        type(login, EMAIL, email);
        click(login, R.id.fragment_login_forgot_password);
        press(BUTTON_POSITIVE);
        // peek, unlike get, leaves the started activity in place for follow to take.
        AppRun.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        EnterOtpView otp = (EnterOtpView) AppRun.follow(login);
        assertEquals(email, otp.userEmailView.getText().toString());
        click(otp, R.id.activity_otp_need_help_button);
        // The help screen opened from the OTP screen must carry origin 2.
        assertEquals(2, helpFrom(otp));

        List<String> mails = AppRun.SERVER.mailLog();
        assertTrue(mails.get(mails.size() - 1).contains(email));
        // Pulls the four digits after "Your code is" from the newest mail; (?s) lets .* match
        // across line breaks.
        String code = mails.get(mails.size() - 1).replaceAll("(?s).*Your code is (\\d{4}).*", "$1");
        // A code that must be wrong: the real one plus one, wrapped to four digits. For example,
        // 9999 becomes 0000.
        otp.otpEditText.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        otp.verifyButton.performClick();
        // The field error is set only after the server replies, so the test waits for it before
        // comparing.
        AppRun.waitUntil(() -> otp.otpEditText.getError() != null);
        assertEquals("Wrong code entered or code expired", error(otp, R.id.password_and_otp_verify_otp_edittext));
        otp.otpEditText.setText(code);
        otp.verifyButton.performClick();
        AppRun.waitUntil(otp::isFinishing);

        // The last screen asked for, over the university step it clears away.
        CreateNewPassword create = (CreateNewPassword) AppRun.follow(otp);
        type(create, R.id.new_password_edt, "new-pass-2");
        type(create, R.id.new_password_confirm_edt, "new-pass-2");
        create.submitButton.performClick();
        // Submitting the matching new password signs the account in and finishes this screen.
        AppRun.waitUntil(create::isFinishing);
        // Signed in without a product: the main screen routes to the university step.
        assertEquals("university", AppRun.follow(AppRun.follow(create)).getIntent().getStringExtra("stepNo"));

        // Cleared again so the sign-in below starts from an empty device.
        prefs().edit().clear().commit();
        // This account has no product, so signing in with the new password lands on SearchActivity
        // and not on MainActivity.
        assertTrue(signIn(loginForm(), email, "new-pass-2") instanceof SearchActivity);
        assertEquals(email, prefs().getString("user_email", null));
    }

    @Test
    public void needHelpDialogsOpenTheHelpScreenWhoseMessageTheServerKeeps() {
        LoginActivity login = loginForm();
        type(login, EMAIL, "asha.rao@mail.example");
        click(login, R.id.fragment_login_forgot_password);
        // The neutral button of the forgot-password dialog opens help with origin 3 and leaves the
        // login form in place.
        press(BUTTON_NEUTRAL);
        assertEquals(3, helpFrom(login));
        assertTrue(AppRun.shown(login.findViewById(NEXT)));

        click(login, R.id.fragment_login_need_help);
        // The need-help link hides the form's next button while its dialog is up.
        assertFalse(AppRun.shown(login.findViewById(NEXT)));
        press(BUTTON_POSITIVE);
        NeedHelpActivity help = (NeedHelpActivity) AppRun.follow(login);
        help.emailEditText.setText("asha.rao@mail.example");
        help.feedbackEditText.setText("My account is blocked");
        help.sendButton.performClick();
        AppRun.waitUntil(help::isFinishing);
        // A toast confirms the send once the help screen finishes.
        assertEquals(help.getString(R.string.feedback_sent_message_version2), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> messages = AppRun.SERVER.contactMessages();
        Map<String, String> message = messages.get(messages.size() - 1);
        assertEquals("Need Help for Blocked User", message.get("subject"));
        assertEquals("asha.rao@mail.example", message.get("email"));
        // The server keeps the message under this subject. The body need only start with the typed
        // text, so the check allows text after it.
        assertTrue(message.get("message").startsWith("My account is blocked"));
    }
}
