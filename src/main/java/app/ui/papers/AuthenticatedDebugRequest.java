/*
 * A Volley string request that adds an HTTP Basic Authorization header, built from the user_email
 * and auth_key preferences of the owning SubjectListAdapter. Volley calls getHeaders when it sends
 * the request, so the preferences are read at send time, not at construction.
 */
package app.ui.papers;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AuthenticatedDebugRequest extends StringRequest {
    public final SubjectListAdapter owner;

    public AuthenticatedDebugRequest(SubjectListAdapter owner, int method, String url,
                                     Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        String credentials = String.format("%s:%s", new Object[]{this.owner.prefs.getString("user_email", ""),
                this.owner.prefs.getString("auth_key", "")});
        // NO_WRAP keeps the Base64 text on one line, because a line break would end the header
        // value.
        credentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", "Basic " + credentials);
        return headers;
    }
}
