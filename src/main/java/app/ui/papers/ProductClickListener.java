/*
 * Handles a tap on a product in the product-change list. If the repository already holds the
 * product, it reloads the solved and recent subject lists and saves the selection to preferences.
 * Otherwise, when the device is online, it shows a progress dialog and queues a download of the
 * product JSON, whose reply ProductResponseListener or ProductErrorListener handles. The owner's
 * dialog is dismissed at the end.
 */
package app.ui.papers;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

public class ProductClickListener implements View.OnClickListener {
    public final ProductChangeAdapter owner;
    public final int position;
    public final String productId;
    public final ProductChangeAdapter.ProductViewHolder holder;

    public ProductClickListener(ProductChangeAdapter owner, int position, String productId, ProductChangeAdapter.ProductViewHolder
            holder) {
        this.owner = owner;
        this.position = position;
        this.productId = productId;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        String courseAbbr = this.owner.products.get(this.position).get("course_abbr");
        if (this.owner.repository.hasProduct(productId)) {
            Log.d("ChangeProductAdapter", "product exists");
            // One solved-subjects load and two recent-subjects loads, for "qp" and "books", are
            // started on the owner.
            this.owner.new LoadSolvedSubjectsTask().execute(new Void[0]);
            this.owner.new LoadRecentSubjectsTask("qp").execute(new Void[0]);
            this.owner.new LoadRecentSubjectsTask("books").execute(new Void[0]);
            this.owner.prefsEditor.putString("product_id", this.owner.products.get(this.position).get("product_id"));
            this.owner.prefsEditor.putString("univ_abbr", this.owner.products.get(this.position).get("institute_abbr"));
            this.owner.prefsEditor.putString("course_abbr", this.owner.products.get(this.position).get("course_abbr"));
            this.owner.prefsEditor.putString("instituteCourseIdTag", this.owner.products.get(this.position).get("institute_course_id"));
            // term_title must be non-null; "Semester 3" is saved as "Sem 3".
            this.owner.prefsEditor.putString("sem_name", this.owner.products.get(this.position).get("term_title").replace("Semester", "Sem"));
            // apply writes to disk in the background, while the new values are readable from the
            // preferences at once.
            this.owner.prefsEditor.apply();
        } else {
            Context context = this.owner.context;
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // With no active or connected network, nothing is queued and the selection is not
            // saved.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // This replaces owner.progressDialog, which both product listeners dismiss when
                // the reply comes back.
                this.owner.progressDialog = ProgressDialog.show(this.owner.context, this.owner.context.getString(R.string
                        .downloading_data), "Please wait...");
                // Kept in a static field so that ProductResponseListener can log the URL it is
                // answering.
                ProductChangeAdapter.lastProductId = this.owner.context.getResources().getString(R.string
                        .domain_url) + "products/view/" + productId + ".json";
                StringRequest productRequest = new StringRequest(Request.Method.POST, ProductChangeAdapter.lastProductId,
                        new ProductResponseListener(this.owner), new ProductErrorListener(this.owner));
                // drop any product download still pending before queuing the new one
                RequestQueue requestQueue = SSRApplication.getInstance().requestQueue;
                if (requestQueue != null) {
                    requestQueue.cancelAll("product");
                }
                // cancelAll above matches the "product" tag, so a later tap drops this request if
                // it is still pending.
                SSRApplication.getInstance().addToRequestQueue(productRequest, "product");
                // The selection is saved when the request is queued, before the reply arrives;
                // instituteCourseIdTag is written only in the branch for a stored product.
                this.owner.prefsEditor.putString("product_id", this.owner.products.get(this.position)
                        .get("product_id"));
                this.owner.prefsEditor.putString("univ_abbr", this.owner.products.get(this.position).get("institute_abbr"));
                this.owner.prefsEditor.putString("course_abbr", this.owner.products.get(this.position).get("course_abbr"));
                this.owner.prefsEditor.putString("sem_name", this.owner.products.get(this.position)
                        .get("term_title").replace("Semester", "Sem"));
                this.owner.prefsEditor.apply();
            } else {
                Toast.makeText(this.owner.context, this.owner.context.getString(R.string.no_net), Toast.LENGTH_SHORT).show
                        ();
                this.holder.iconView.setVisibility(View.GONE);
            }
        }
        // Runs on every branch, after the request is queued or the toast is shown.
        this.owner.dialog.dismiss();
    }
}
