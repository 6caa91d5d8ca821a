/*
 * Error callback for loading a paper image. It closes the progress dialog and the progress bar and
 * tells the user what went wrong. A reply with status 403 shows the fetch-failed snackbar. A
 * NoConnectionError with no reply offers a Retry action. Any other error without a reply shows a
 * generic message.
 */
package app.callbacks;

import android.util.Log;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.ImageViewActivity;

public class ImageViewErrorListener implements Response.ErrorListener {

    public final ImageViewActivity activity;

    public ImageViewErrorListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.progressDialog.dismiss();
        Log.v("back not", "gone");

        NetworkResponse networkResponse = error.networkResponse;
        // If the server answered with any status other than 403, no snackbar is shown at all.
        if (networkResponse != null) {
            if (networkResponse.statusCode == 403) {
                Snackbar.make(activity.findViewById(R.id.activity_image_view), activity.getString(R.string.sww_while_fetching_this_paper), Snackbar.LENGTH_SHORT).show();
            }
        } else if (error instanceof NoConnectionError) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.activity_image_view), "No Internet Connection", Snackbar.LENGTH_LONG);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry lowers position by one, for example from 5 to 4, before handing
                    // control to showNext with the activity.
                    activity.position--;

                    ImageViewActivity.showNext(activity);
                }
            };
            snackbar.setAction("Retry", listener);
            snackbar.show();
        } else {
            Snackbar.make(activity.findViewById(R.id.activity_image_view), activity.getString(R.string.sww), Snackbar.LENGTH_SHORT).show();
        }

        // The progress bar is hidden after every branch, including the silent case where the
        // server answered with a status other than 403.
        activity.progressBar.setVisibility(View.GONE);
    }

}
