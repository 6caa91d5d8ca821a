/*
 * Volley success callback for one page image in a subject folder that was just created. It casts
 * the response to a Bitmap, hands it to BitmapSaveRunnable on a new thread so the save runs off
 * the main thread, and refreshes the adapter right away, so file counts may lag until the next
 * refresh.
 */
package app.ui.papers;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;

import java.io.File;

import app.util.AppHelpers;

public class PageImageSuccessListener implements Response.Listener {
    public final DownloadClickListener clickListener;
    public final String url;
    public final File imageFile;
    public final File folder;

    public PageImageSuccessListener(DownloadClickListener clickListener, String url, File imageFile, File folder) {
        this.clickListener = clickListener;
        this.url = url;
        this.imageFile = imageFile;
        this.folder = folder;
    }

    @Override
    public void onResponse(Object response) {
        Bitmap bitmap = (Bitmap) response;
        Log.d("questionFragment", AppHelpers.newBuilder("url=").append(this.url).toString());
        new Thread(new BitmapSaveRunnable(this, bitmap)).start();
        clickListener.holder.outerAdapter().notifyDataSetChanged();
    }
}
