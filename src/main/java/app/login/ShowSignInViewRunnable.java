/*
 * Runnable that makes the login fragment's next button visible, reaching it through the reset
 * dialog's parent field.
 */
package app.login;

import android.view.View;

public class ShowSignInViewRunnable implements Runnable {
    public final SignInResetDialog signInDialogHolder;

    public ShowSignInViewRunnable(SignInResetDialog parent) {
        this.signInDialogHolder = parent;
    }

    @Override
    public void run() {
        signInDialogHolder.parent.loginFragment.nextButton.setVisibility(View.VISIBLE);
    }
}
