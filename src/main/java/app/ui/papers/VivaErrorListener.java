/*
 * When the viva answers request fails, shows a toast, refreshes the owner's list and closes its
 * progress dialog; no viva screen opens.
 */
package app.ui.papers;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VivaErrorListener implements Response.ErrorListener {
    public final SubjectListAdapter owner;

    public VivaErrorListener(SubjectListAdapter subjectListAdapter) {
        this.owner = subjectListAdapter;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(this.owner.context, "Could not Download Viva Answer", Toast.LENGTH_SHORT).show();
        owner.notifyDataSetChanged();
        owner.progressDialog.dismiss();
        volleyError.printStackTrace();
    }
}
