/*
 * Volley error callback for the logout request. It prints the error's stack trace, closes the
 * activity's logout progress dialog, and shows a short snackbar with the generic failure string on
 * the activity's root view.
 */
package app.subscription;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

/**
 * The logout request failed: closes the progress dialog and tells the user; nothing is removed.
 */
public class LogoutErrorListener implements Response.ErrorListener {
    public final MainActivity activity;

    public LogoutErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        activity.logoutDialog.dismiss();
        Snackbar.make(activity.rootView, activity.getString(R.string.swwta), Snackbar.LENGTH_SHORT).show();
    }
}
