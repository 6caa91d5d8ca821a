/*
 * On a failed product download, prints the error and closes the progress dialog that
 * ProductClickListener put on the owner.
 */
package app.ui.papers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ProductErrorListener implements Response.ErrorListener {
    public final ProductChangeAdapter owner;

    public ProductErrorListener(ProductChangeAdapter productChangeAdapter) {
        this.owner = productChangeAdapter;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
        this.owner.progressDialog.dismiss();
    }
}
