/*
 * Runnable that makes the login fragment's next button visible, reaching the fragment through the
 * help dialog's parent field.
 */
package app.login;

import android.view.View;

public class ShowHelpViewRunnable implements Runnable {
    public final SignInNeedHelpDialog helpDialogHolder;

    public ShowHelpViewRunnable(SignInNeedHelpDialog helpDialogHolder) {

        this.helpDialogHolder = helpDialogHolder;
    }

    @Override
    public void run() {
        helpDialogHolder.parent.loginFragment.nextButton.setVisibility(View.VISIBLE);
    }
}
