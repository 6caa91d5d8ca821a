/*
 * Receives the product JSON, saves it into the owner's repository through ContentSync, closes the
 * progress dialog and then reloads the owner's solved subjects.
 */
package app.ui.papers;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;

import app.sync.ContentSync;

public class ProductResponseListener implements Response.Listener {
    public final ProductChangeAdapter owner;

    public ProductResponseListener(ProductChangeAdapter productChangeAdapter) {
        this.owner = productChangeAdapter;
    }

    @Override
    public void onResponse(Object result) {
        String response = (String) result;
        Log.v("url", ProductChangeAdapter.lastProductId);
        try {
            ContentSync contentSync = new ContentSync(this.owner.context);
            Log.v("response5", response);
            // If saving throws a JSONException, the subject reload below is skipped.
            contentSync.saveProduct(response, this.owner.repository);
            owner.progressDialog.dismiss();
            this.owner.new LoadSolvedSubjectsTask().execute(new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that does not parse closes the dialog, as a failed request does.
            owner.progressDialog.dismiss();
        }
    }
}
