/*
 * Takes the Bitmap delivered by a Volley image request, starts the activity's SaveBitmapTask with
 * it and the static paperDate, and then refreshes navigation.
 */
package app.callbacks;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.sylavex.study.resources.activities.ImageViewActivity;

public class ImageSuccessListener implements Response.Listener {
  public final ImageViewActivity activity;

  public ImageSuccessListener(final ImageViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(Object response) {
    Bitmap bitmap = (Bitmap) response;
    (activity.new SaveBitmapTask(bitmap, ImageViewActivity.paperDate)).execute();
    activity.updateNavigation();
  }
}
