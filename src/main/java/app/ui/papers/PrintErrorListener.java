/*
 * Volley error handler that only prints the error's stack trace; the adapter argument is ignored
 * and the user is shown nothing.
 */
package app.ui.papers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PrintErrorListener implements Response.ErrorListener {
    public PrintErrorListener(SubjectListAdapter subjectListAdapter) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
