/*
 * Volley error handler for a download started from SubjectListAdapter. It closes the adapter's
 * progress dialog, shows a long couldnt_download snackbar on the main activity's root view, hides
 * the given FAB progress circle and logs the error.
 */
package app.ui.papers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

public class DownloadErrorListener implements Response.ErrorListener {

    public final SubjectListAdapter owner;
    public final FABProgressCircle progressCircle;

    public DownloadErrorListener(SubjectListAdapter owner, FABProgressCircle progressCircle) {
        this.owner = owner;
        this.progressCircle = progressCircle;
    }

    @Override
//      The function which gets called when download fails (API failure, 404, etc)
    public void onErrorResponse(VolleyError error) {
        this.owner.progressDialog.dismiss();
        // Casts the owner's context to MainActivity, so any other kind of context makes this throw
        // ClassCastException.
        Snackbar.make(((MainActivity) this.owner.context).findViewById(R.id.activity_main_root), this.owner.context.getString(R.string.couldnt_download), Snackbar.LENGTH_LONG).show();
        this.progressCircle.hide();
        error.printStackTrace();
    }
}
