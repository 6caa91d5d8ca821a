package app.ui.papers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

/**
 * Called when one page image fails. It refreshes the list and closes the dialog once the folder
 * holds as many files as the subject's paper count.
 */
public class PageImageErrorListener implements Response.ErrorListener {
    public final DownloadClickListener clickListener;
    public final File folder;

    public PageImageErrorListener(DownloadClickListener clickListener, File folder) {
        this.clickListener = clickListener;
        this.folder = folder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        clickListener.holder.outerAdapter().notifyDataSetChanged();
        Log.v("dialog", "dismissed error");
        // The dialog closes only when the file count equals the count exactly. For example, 4
        // files for a count of "5" leaves it open.
        if (folder.listFiles().length == Integer.parseInt(clickListener.holder.outerAdapter().selectedSubject.count)) {
            clickListener.holder.outerAdapter().progressDialog.dismiss();
        }
        error.printStackTrace();
    }
}
