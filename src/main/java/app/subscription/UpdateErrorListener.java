/*
 * On a failed subscription update, shows a short snackbar with the failure message on the
 * activity's root view. It still loads the selected product, so the screen reflects the stored
 * selection even when the update did not reach the server.
 */
package app.subscription;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The type Update error listener.
 */
public class UpdateErrorListener implements Response.ErrorListener {
    public final MainActivity activity;

    /**
     * Instantiates a new Update error listener.
     *
     * @param activity current activity
     */
    public UpdateErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Snackbar.make(activity.rootView, activity.getString(R.string.sww_updating_subscription), Snackbar.LENGTH_SHORT).show();
        MainActivity.loadSelectedProduct(activity);
    }
}
