package app.login;

import android.app.ProgressDialog;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

/**
 * On unable to send contactMessage
 */
public class FeedbackErrorListener implements c.b.b.p.a_2 {

  public final SolutionsFragment owner;
  public final ProgressDialog dialog;

  public FeedbackErrorListener(SolutionsFragment owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void a(c.b.b.t volleyError) {
    String tag = SolutionsFragment.tag;

    String message = volleyError.getMessage();
    // One error subtype shows the no-network text; every other error shows the generic message.
    if (volleyError instanceof c.b.b.l) {
      Snackbar.i(owner.completeRatingLayout, owner.y(R.string.no_net), Snackbar.LENGTH_SHORT).k();
    } else {

      Snackbar.h(owner.completeRatingLayout, R.string.swwta, Snackbar.LENGTH_SHORT).k();
    }
    // The dialog is closed on every error path. The layout stays visible and is_rated is not set,
    // so the user can send again.
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
