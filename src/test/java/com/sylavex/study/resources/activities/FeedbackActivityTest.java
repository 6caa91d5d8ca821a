/*
 * Sends feedback through FeedbackActivity, reached as a user reaches it from the main screen's
 * Extras tab, and checks what the server receives. openFromProfile needs a stored login, which
 * each test sets first with AppRun.signIn or AppRun.signedIn. It writes the university preferences
 * itself so that MainActivity stays on the main screen. Each test records the count of contact
 * messages before sending, so only its own message is looked at.
 */
package com.sylavex.study.resources.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /** With a university chosen: main screen, Extras tab, the profile's contact entry. */
    private static FeedbackActivity openFromProfile() {
        // Without these keys MainActivity would route to another screen instead of staying on the
        // main screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_univ_selected", true).putString("product_id", "42").commit();
        // As a person would, let the main screen finish loading first.
        MainActivity main = AppRun.settled(() -> AppRun.launch(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        main.findViewById(R.id.navigation_extras).performClick();
        AppRun.waitUntil(() -> AppRun.shown(main.findViewById(R.id.profile_contact_us)));
        main.findViewById(R.id.profile_contact_us).performClick();
        return (FeedbackActivity) AppRun.follow(main);
    }

    @Test
    public void feedbackFromTheProfileReachesTheServer() {
        AppRun.signIn("asha.rao@mail.example", "asha-pass-9");
        FeedbackActivity feedback = openFromProfile();
        // The new message will be found at index before in the server's list.
        int before = AppRun.SERVER.contactMessages().size();
        feedback.feedbackEditText.setText("The viva answers helped a lot");
        feedback.findViewById(R.id.button_feedback).performClick();

        AppRun.waitUntil(feedback::isFinishing);
        Map<String, String> sent = AppRun.SERVER.contactMessages().get(before);
        // The message arrives with a trailing newline, and the email is the signed-in address.
        assertEquals("The viva answers helped a lot\n", sent.get("message"));
        assertEquals("Feedback from Contact us Option", sent.get("subject"));
        assertEquals("asha.rao@mail.example", sent.get("email"));
        // Besides finishing, the screen confirms the send with this toast.
        assertEquals(feedback.getString(R.string.feedback_sent_message_version2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrRefusedFeedbackKeepsTheForm() {
        // Blank text is refused on the spot and nothing is sent.
        AppRun.signedIn("not-an-address", "key", "9");
        FeedbackActivity feedback = openFromProfile();
        int before = AppRun.SERVER.contactMessages().size();
        feedback.feedbackEditText.setText("   ");
        feedback.findViewById(R.id.button_feedback).performClick();
        // Text made only of spaces counts as empty and gets the empty-string error.
        assertEquals(feedback.getString(R.string.feedback_validator_empty_string), feedback.feedbackEditText.getError());

        // The server refuses the bad address: the form stays open with "Something went wrong."
        feedback.feedbackEditText.setText("Hello");
        feedback.findViewById(R.id.button_feedback).performClick();
        // The code first waits for the progress dialog to close, then for the snackbar view, which
        // appears only after the reply.
        AppRun.waitUntil(() -> !feedback.progressDialog.isShowing());
        AppRun.waitUntil(() -> feedback.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(feedback.getString(R.string.sww),
                ((TextView) feedback.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(feedback.isFinishing());
        // The refused message left no entry on the server.
        assertEquals(before, AppRun.SERVER.contactMessages().size());
    }
}
