/*
 * Shows the failure of a missing-stream feedback request as a short Snackbar on the activity's
 * R.id.rootview and then closes the progress dialog that was opened before sending. Both come from
 * the constructor, so the caller that shows the dialog must pass the same instance here.
 */
package app.callbacks;

import android.app.ProgressDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.MissingStreamActivity;

public class MissingStreamFeedbackErrorListener implements Response.ErrorListener {
  public final MissingStreamActivity activity;
  public final ProgressDialog dialog;

  public MissingStreamFeedbackErrorListener(final MissingStreamActivity activity,
                         final ProgressDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // Set only in the NoConnectionError branch; the other branch passes the string resource id
    // straight to Snackbar.make.
    String snackbar_msg;
    Snackbar snackbar;
    // Only a missing connection gets its own text. Timeouts, server errors and all other Volley
    // errors share the generic message.
    if (error instanceof NoConnectionError) {
      snackbar_msg = activity.getString(R.string.no_net);
      snackbar = Snackbar.make(activity.findViewById(R.id.rootview), snackbar_msg, Snackbar.LENGTH_SHORT);
    } else {
      snackbar = Snackbar.make(activity.findViewById(R.id.rootview), R.string.swwta, Snackbar.LENGTH_SHORT);
    }
    snackbar.show();
    // The isShowing check makes this harmless when the dialog is already closed.
    if (dialog.isShowing()) dialog.dismiss();
  }
}
