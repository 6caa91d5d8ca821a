/*
 * Dismiss listener that restores the login form after the reset-password dialog closes by any
 * route. The nested subclass in LoginFragment is the instance actually passed to
 * setOnDismissListener.
 */
package app.login;

import android.content.DialogInterface;

/**
 * Holder for the "reset password" dialog that LoginFragment opens over the form. The form's next
 * button is hidden while the dialog is open; when the dialog closes, ShowSignInViewRunnable(this)
 * shows it again. parent is the form's link callback that opened the dialog, so
 * parent.loginFragment is the form. LoginFragment.ResetOptions.SignInResetDialog extends this
 * holder, so one object serves the dialog's buttons and its dismissal.
 */
public class SignInResetDialog implements DialogInterface.OnDismissListener {
    public final LoginFragment.Callback parent;

    public SignInResetDialog(LoginFragment.Callback parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posted to nextButton's queue so the form is restored after the dismissal completes. The
        // runnable reaches the form through this holder's parent.
        parent.loginFragment.nextButton.post(new ShowSignInViewRunnable(this));
    }
}
