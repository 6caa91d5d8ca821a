/*
 * Volley error handler for the sample paper request that hides the screen's progress dialog and
 * shows a short snackbar on the main activity's root view saying the sample could not be
 * downloaded.
 */
package app.ui.papers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

public class SampleAnswerErrorListener implements Response.ErrorListener {
    public final ProductAdapter screen;

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Extras", "error");
        this.screen.progressDialog.hide();
        // The screen's context must be a MainActivity, or this cast throws.
        Snackbar.make(((MainActivity) this.screen.context).findViewById(R.id.activity_main_root), "Couldn't download Sample E-Book", Snackbar.LENGTH_SHORT).show();
    }

    public SampleAnswerErrorListener(ProductAdapter screen) {
        this.screen = screen;
    }
}
