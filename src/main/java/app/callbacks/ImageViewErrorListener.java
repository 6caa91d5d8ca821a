package app.callbacks;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.ImageViewActivity;

/**
 * Error path for image fetches.
 */
public class ImageViewErrorListener implements c.b.b.p.a_2 {

    public final ImageViewActivity activity;

    public ImageViewErrorListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.b.b.t error) {
        activity.progressDialog.dismiss();
        Log.v("back not", "gone");

        // When a response exists, only status 403 shows a message. Other statuses just clear the
        // progress indicators.
        c.b.b.k networkResponse = error.b;
        if (networkResponse != null) {
            if (networkResponse.a == 403) {
                Snackbar.i(activity.findViewById(R.id.activity_image_view), activity.getString(R.string.sww_while_fetching_this_paper), Snackbar.LENGTH_SHORT).k();
            }
        } else if (error instanceof c.b.b.l) {
            Snackbar snackbar = Snackbar.i(activity.findViewById(R.id.activity_image_view), "No Internet Connection", Snackbar.LENGTH_LONG);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrement before showNext; keep this order so showNext sees the reduced
                    // position.
                    activity.position--;

                    ImageViewActivity.showNext(activity);
                }
            };
            snackbar.j("Retry", listener);
            snackbar.k();
        } else {
            Snackbar.i(activity.findViewById(R.id.activity_image_view), activity.getString(R.string.sww), Snackbar.LENGTH_SHORT).k();
        }

        // The progress bar is hidden on every path.
        activity.progressBar.setVisibility(View.GONE);
    }

}
