/*
 * Writes one page bitmap to its target file as PNG off the main thread, then closes the shared
 * progress dialog once the folder holds as many files as the selected subject's count.
 */
package app.ui.papers;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;

public class BitmapSaveRunnable implements Runnable {
    public final PageImageSuccessListener callback;
    public final Bitmap bitmap;

    public BitmapSaveRunnable(PageImageSuccessListener callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        boolean failed = false;
        try (FileOutputStream out = new FileOutputStream(callback.imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

            // Recycled only after a successful write, so the bitmap must not be drawn again.
            bitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
        // A failed write can never bring the folder to paperCount, so it closes the dialog too.
        // paperCount must be a numeric string.
        if (failed || callback.folder.listFiles().length == Integer.parseInt(callback.clickListener.holder.outerAdapter().selectedSubject.count)) {
            ((AppCompatActivity) callback.clickListener.holder.outerAdapter().context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.v("dialog", "dismissed 1036");
                    callback.clickListener.holder.outerAdapter().progressDialog.dismiss();
                }
            });
        }
    }
}
