/*
 * Handles a failed refresh request by printing the stack trace and closing the activity's refresh
 * dialog, so the user is not left with the dialog open after a network or server error.
 */
package app.subscription;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.sylavex.study.resources.MainActivity;

/**
 * The type Refresh error listener.
 */
public class RefreshErrorListener implements Response.ErrorListener {
    /**
     * The Activity.
     */
    public final MainActivity activity;

    /**
     * Instantiates a new Refresh error listener.
     *
     * @param activity the activity
     */
    public RefreshErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        activity.refreshDialog.dismiss();
    }
}
