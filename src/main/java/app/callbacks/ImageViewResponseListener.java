/*
 * Receives the decoded Bitmap from the image request and starts SaveBitmapTask with it and the
 * static paperDate. It then updates navigation right away, without waiting for the asynchronous
 * save to finish.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.sylavex.study.resources.activities.ImageViewActivity;

public class ImageViewResponseListener implements Response.Listener {

    public final ImageViewActivity activity;

    public ImageViewResponseListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        Bitmap imageBitmap = (Bitmap) response;
        activity.new SaveBitmapTask(imageBitmap, ImageViewActivity.paperDate).execute();
        activity.updateNavigation();

        Log.v("back not", "gone");
    }

}
