/*
 * Restores NeedHelpActivity's send controls after a failed request and shows a snackbar that tells
 * a missing connection apart from other errors.
 */
package app.callbacks;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.NeedHelpActivity;

public class NeedHelpErrorListener implements Response.ErrorListener {
  public final NeedHelpActivity activity;

  public NeedHelpErrorListener(final NeedHelpActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // Showing the send button and hiding the sending layout lets the user submit again.
    activity.sendButton.setVisibility(View.VISIBLE);
    activity.sendingLayout.setVisibility(View.GONE);
    String snackbar_msg;
    Snackbar snackbar;
    // Any VolleyError other than NoConnectionError, such as a timeout or a server error, gets the
    // generic message.
    if (error instanceof NoConnectionError) {
      snackbar_msg = activity.getString(R.string.no_net);
      snackbar = Snackbar.make(activity.rootView, snackbar_msg, Snackbar.LENGTH_SHORT);
    } else {
      snackbar = Snackbar.make(activity.rootView, R.string.swwta, Snackbar.LENGTH_SHORT);
    }
    snackbar.show();
  }
}
