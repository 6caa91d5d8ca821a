/*
 * Negative-button handler for the logout confirmation. onClick ignores which button fired and only
 * dismisses the dialog it was given, so no request is sent and nothing stored changes.
 */
package app.subscription;

import android.content.DialogInterface;

import com.sylavex.study.resources.MainActivity;

/**
 * "No" of the logout confirmation: only closes the dialog.
 */
public class LogoutCancelListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LogoutCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
