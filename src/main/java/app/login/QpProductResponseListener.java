/*
 * Success callback for QpFragment's product request. It passes the raw response and the fragment's
 * localDb to ContentSync.saveProduct, and only after the save returns does it start a
 * SubjectsLoadTask. The list is therefore read from the data just saved.
 */
package app.login;

import android.util.Log;

import org.json.JSONException;

import app.sync.ContentSync;

import com.android.volley.Response;

/**
 * Saves the fetched product JSON into QpFragment's database, then closes the dialog and reloads
 * the subjects from it.
 */
public class QpProductResponseListener implements Response.Listener<String> {

    public final QpFragment fragment;

    public QpProductResponseListener(QpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        Log.v("url", QpFragment.productUrl);
        try {
            ContentSync contentSync = new ContentSync(fragment.getActivity());
            Log.v("response1", response);
            contentSync.saveProduct(response, fragment.localDb);
            fragment.progressDialog.dismiss();
            // fragment.new makes the inner task belong to that fragment instance, so the task
            // reads and fills that fragment's views.
            fragment.new SubjectsLoadTask().execute();
        } catch (JSONException e) {
            e.printStackTrace();
            fragment.progressDialog.dismiss();
        }
    }
}
