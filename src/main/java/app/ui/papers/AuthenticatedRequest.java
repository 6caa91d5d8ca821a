package app.ui.papers;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a Basic Authorization header built from the owner's stored email and auth key.
 */
public class AuthenticatedRequest extends StringRequest {
    public final SubjectListAdapter owner;

    public AuthenticatedRequest(SubjectListAdapter subjectListAdapter, int i, String str, Response.Listener
            responseListener, Response.ErrorListener errorListener) {
        super(i, str, responseListener, errorListener);
        this.owner = subjectListAdapter;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Prefs are read when this runs, not when the request is built. NO_WRAP keeps the header
        // value on one line.
        Map<String, String> hashMap = new HashMap<>();
        String format = String.format("%s:%s", new Object[]{this.owner.prefs.getString("user_email", ""),
                this.owner.prefs.getString("auth_key", "")});
        hashMap.put("Authorization", "Basic "
                + Base64.encodeToString(format.getBytes(), Base64.NO_WRAP));
        return hashMap;
    }
}
