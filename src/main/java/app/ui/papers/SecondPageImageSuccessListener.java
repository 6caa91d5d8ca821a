/*
 * Volley success callback used when the subject folder already existed. It casts the response to a
 * Bitmap and passes it to SecondBitmapSaveRunnable on a new thread, then refreshes the adapter at
 * once, possibly before the save finishes, so a row's file count can lag by one refresh.
 */
package app.ui.papers;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;

import java.io.File;

import app.util.AppHelpers;

public class SecondPageImageSuccessListener implements Response.Listener {
    public final DownloadClickListener clickListener;
    public final String url;
    public final File imageFile;
    public final File folder;

    public SecondPageImageSuccessListener(DownloadClickListener clickListener, String url, File imageFile, File folder) {
        this.clickListener = clickListener;
        this.url = url;
        this.imageFile = imageFile;
        this.folder = folder;
    }

    @Override
    public void onResponse(Object response) {
        Bitmap bitmap = (Bitmap) response;
        Log.d("questionFragment", AppHelpers.newBuilder("url2=").append(this.url).toString());
        new Thread(new SecondBitmapSaveRunnable(this, bitmap)).start();
        clickListener.holder.outerAdapter().notifyDataSetChanged();
    }
}
