/*
 * Volley error callback for the feedback screen. It closes the activity's progress dialog, then
 * shows a short snackbar on the root view: the no-network text for NoConnectionError and a generic
 * message for any other failure.
 */
package app.callbacks;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.FeedbackActivity;

public class FeedbackErrorListener implements Response.ErrorListener {

    public final FeedbackActivity activity;

    public FeedbackErrorListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is dismissed before either message so it does not stay up after a failed
        // request.
        activity.progressDialog.dismiss();

        if (error instanceof NoConnectionError) {
            Snackbar.make(activity.findViewById(R.id.root_view), activity.getString(R.string.no_net), Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(activity.findViewById(R.id.root_view), R.string.swwta, Snackbar.LENGTH_SHORT).show();
        }
    }

}
