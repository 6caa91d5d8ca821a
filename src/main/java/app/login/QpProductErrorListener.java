/*
 * Volley error callback for QpFragment's product request. It logs the error and closes the
 * fragment's progress dialog, leaving the database and the list as they were.
 */
package app.login;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed product request only closes the dialog. The subject list keeps its earlier contents.
 */
public class QpProductErrorListener implements Response.ErrorListener {

    public final QpFragment fragment;

    public QpProductErrorListener(QpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("url", "error");
        error.printStackTrace();
        // Assumes QpFragment's progressDialog is set, since no null check is made.
        fragment.progressDialog.dismiss();
    }
}
