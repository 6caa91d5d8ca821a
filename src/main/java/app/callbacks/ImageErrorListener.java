/*
 * Reacts to a failed image load in ImageViewActivity. It closes the activity's progress dialog,
 * picks a snackbar from the kind of failure, and hides the progress bar.
 */
package app.callbacks;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.ImageViewActivity;

public class ImageErrorListener implements Response.ErrorListener {
  public final ImageViewActivity activity;

  public ImageErrorListener(final ImageViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    activity.progressDialog.dismiss();
    // When the server did answer, only status 403 gets a message. Any other status shows nothing,
    // but the progress bar is still hidden below.
    if (error.networkResponse != null) {
      if (error.networkResponse.statusCode == 403) {
        Snackbar.make(activity.findViewById(R.id.activity_image_view),
          activity.getString(R.string.sww_while_fetching_this_paper), Snackbar.LENGTH_SHORT).show();
      }
    } else if (error instanceof NoConnectionError) {
      String no_connection_string = activity.getString(R.string.no_net);
      Snackbar noConnectionSnackbar = Snackbar.make(activity.findViewById(R.id.activity_image_view),
        no_connection_string, Snackbar.LENGTH_LONG);
      // Retry adds one to the activity's position and then calls showPrevious, so the reload works
      // from the adjusted position.
      noConnectionSnackbar.setAction("Retry", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.position++;
          ImageViewActivity.showPrevious(activity);
        }
      });
      noConnectionSnackbar.show();
    } else {
      String some_wrong_string = activity.getString(R.string.sww);
      Snackbar.make(activity.findViewById(R.id.activity_image_view),
        some_wrong_string, Snackbar.LENGTH_SHORT).show();
    }
    // Runs on every path, after whichever snackbar branch was taken.
    activity.progressBar.setVisibility(View.GONE);
  }
}
