/*
 * Button listener of the sign-in help dialog that starts NeedHelpActivity. It reaches the login
 * form through the holder's parent callback. The form's getActivity() is the intent's context, and
 * the form fragment starts the activity, so the fragment must still be attached when the button is
 * pressed.
 */
package app.login;

import android.content.DialogInterface;
import android.content.Intent;

import com.sylavex.study.resources.activities.NeedHelpActivity;

/**
 * Opens the help screen from the sign-in help dialog.
 */
public class ContactUsClickListener implements DialogInterface.OnClickListener {
    public final SignInNeedHelpDialog helpDialogHolder;

    public ContactUsClickListener(SignInNeedHelpDialog helpDialogHolder) {
        this.helpDialogHolder = helpDialogHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(helpDialogHolder.parent.loginFragment.getActivity(), NeedHelpActivity.class);
        // The key must stay exactly as written, spaces included, because the help screen reads 3
        // under it.
        intent.putExtra("called Need Help Activity from", 3);
        helpDialogHolder.parent.loginFragment.startActivity(intent);
    }
}
