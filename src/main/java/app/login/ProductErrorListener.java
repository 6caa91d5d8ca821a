/*
 * Handles a failed product fetch started by SyllabusFragment: it prints the error and closes that
 * fragment's progress dialog, and does not reload subjects.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ProductErrorListener implements Response.ErrorListener {
    public final SyllabusFragment fragment;

    public ProductErrorListener(SyllabusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        fragment.progressDialog.dismiss();

    }
}
