/*
 * Positive-button handler for the logout confirmation. onClick ignores the button index and passes
 * the activity held from construction to the static MainActivity.logout, which does the actual
 * work.
 */
package app.subscription;

import android.content.DialogInterface;

import com.sylavex.study.resources.MainActivity;

/**
 * "Yes" of the logout confirmation: sends the logout request.
 */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LogoutConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.logout(activity);
    }
}
