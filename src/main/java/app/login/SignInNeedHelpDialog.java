/*
 * Dismiss listener that restores the login form after the need-help dialog closes by any route.
 */
package app.login;

import android.content.DialogInterface;

/**
 * Holder for the "need help" dialog that LoginFragment opens over the form. Its contact button is
 * ContactUsClickListener(this). The form's next button is hidden while the dialog is open; when the
 * dialog closes, ShowHelpViewRunnable(this) shows it again. parent is the form's link callback that
 * opened the dialog, so parent.loginFragment is the form.
 */
public class SignInNeedHelpDialog implements DialogInterface.OnDismissListener {
    public final LoginFragment.Callback parent;

    public SignInNeedHelpDialog(LoginFragment.Callback parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posting to nextButton's message queue runs the runnable after the dismissal finishes.
        // The runnable gets this holder, and through it parent.loginFragment, to find the button.
        parent.loginFragment.nextButton.post(new ShowHelpViewRunnable(this));
    }
}
