package app.login;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;

import app.sync.ContentSync;

/**
 * Stores a fetched product, then reloads the subject list.
 */
public class ProductResponseListener implements Response.Listener {
    public final SyllabusFragment fragment;

    public ProductResponseListener(SyllabusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        String json = (String) response;
        try {
            ContentSync contentSync = new ContentSync(fragment.getActivity());
            Log.v("response3", json);
            // Saving comes before the reload so the task reads the new product. On a
            // JSONException, the dialog closes, as on an error, and nothing reloads.
            contentSync.saveProduct(json, fragment.database);
            fragment.progressDialog.dismiss();
            fragment.new LoadSubjectsTask().execute();
        } catch (JSONException e) {
            e.printStackTrace();
            fragment.progressDialog.dismiss();
        }
    }
}
