package app.ui.papers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.io.File;

/**
 * Called when one page image fails. It refreshes the list and closes the dialog, since the folder
 * can no longer reach the subject's paper count, and says the download failed.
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
        clickListener.holder.outerAdapter().progressDialog.dismiss();
        Snackbar.make(((MainActivity) clickListener.holder.outerAdapter().context).findViewById(R.id.activity_main_root), clickListener.holder.outerAdapter().context.getString(R.string.couldnt_download), Snackbar.LENGTH_LONG).show();
        error.printStackTrace();
    }
}
