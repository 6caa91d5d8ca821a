/*
 * A Volley string request whose getHeaders builds an HTTP Basic Authorization header from the
 * owning SubjectListAdapter's user_email and auth_key preferences, joined as email:key and Base64
 * encoded. Missing preferences fall back to empty parts, so the header is still sent.
 */
package app.ui.papers;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AuthenticatedRequest extends StringRequest {
    public final SubjectListAdapter owner;

    public AuthenticatedRequest(SubjectListAdapter owner, int method, String url, Response.Listener
            responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        String credentials = String.format("%s:%s", new Object[]{this.owner.prefs.getString("user_email", ""),
                this.owner.prefs.getString("auth_key", "")});
        // NO_WRAP keeps the encoded value free of line breaks.
        headers.put("Authorization", "Basic "
                + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
