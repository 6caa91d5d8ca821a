/*
 * Volley success callback for the logout request. The response is only logged and never inspected,
 * so any successful reply leads to the full local wipe and the jump to the login screen.
 */
package app.subscription;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;

import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.activities.LoginActivity;

/**
 * Logged out on the server: removes the stored login, the local database and the downloaded
 * files, then opens the login screen.
 */
public class LogoutSuccessListener implements Response.Listener {
    public final MainActivity activity;

    public LogoutSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        Log.d("Logout", "response=" + result);
        activity.logoutDialog.dismiss();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply();
        // Closed before deleteDatabase so the open helper no longer holds the database file while
        // it is removed.
        activity.database.close();
        activity.deleteDatabase("examprep.db");
        // Clears the app-specific external files directory, the root returned for a null type.
        MainActivity.deleteRecursive(activity.getExternalFilesDir(null));

        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back on the login
        // screen cannot return to the signed-out main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
