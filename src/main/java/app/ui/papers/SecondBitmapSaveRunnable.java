/*
 * Saves a page bitmap as PNG to the file chosen by SecondPageImageSuccessListener, then closes the
 * shared progress dialog when the folder's file count equals the selected subject's count.
 */
package app.ui.papers;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;

public class SecondBitmapSaveRunnable implements Runnable {
    public final SecondPageImageSuccessListener callback;
    public final Bitmap bitmap;

    public SecondBitmapSaveRunnable(SecondPageImageSuccessListener callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The bitmap is not recycled here, so it stays usable after the write.
        try (FileOutputStream out = new FileOutputStream(callback.imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A write error is only logged and the count check still runs; count must parse as an int.
        if (callback.folder.listFiles().length == Integer.parseInt(callback.clickListener.holder.outerAdapter().selectedSubject.count)) {
            ((AppCompatActivity) callback.clickListener.holder.outerAdapter().context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.clickListener.holder.outerAdapter().progressDialog.dismiss();
                }
            });
        }
    }
}
