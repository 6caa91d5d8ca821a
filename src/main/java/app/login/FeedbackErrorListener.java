/*
 * Handles a failed feedback send. A NoConnectionError shows the no-network text in a Snackbar on
 * the fragment's rating layout, and any other error shows the generic swwta string. The shared
 * progress dialog is then closed if it is still showing.
 */
package app.login;

import android.app.ProgressDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

/**
 * On unable to send contactMessage
 */
public class FeedbackErrorListener implements Response.ErrorListener {

  public final SolutionsFragment owner;
  public final ProgressDialog dialog;

  public FeedbackErrorListener(SolutionsFragment owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onErrorResponse(VolleyError volleyError) {
    if (volleyError instanceof NoConnectionError) {
      Snackbar.make(owner.completeRatingLayout, owner.getString(R.string.no_net), Snackbar.LENGTH_SHORT).show();
    } else {

      Snackbar.make(owner.completeRatingLayout, R.string.swwta, Snackbar.LENGTH_SHORT).show();
    }
    // The check avoids dismissing a dialog that is no longer showing.
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
