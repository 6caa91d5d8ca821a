/*
 * Handles the dialog's need-help button by starting NeedHelpActivity. It reaches the launching
 * fragment through the owning dialog's options and adds an integer extra that marks where the call
 * came from.
 */
package app.login;

import android.content.DialogInterface;
import android.content.Intent;

import com.sylavex.study.resources.activities.NeedHelpActivity;

public class NeedHelpClickListener implements android.content.DialogInterface.OnClickListener {  // when need help is clicked

    public final LoginFragment.ResetOptions.SignInResetDialog owner;

    public NeedHelpClickListener(LoginFragment.ResetOptions.SignInResetDialog parentDialog) {
        this.owner = parentDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment must still be attached, because its activity supplies the Context for the
        // Intent.
        Intent intent = new Intent(owner.options.fragment.getActivity(), NeedHelpActivity.class);
        intent.putExtra("called Need Help Activity from", 3);
        owner.options.fragment.startActivity(intent);
    }

}
