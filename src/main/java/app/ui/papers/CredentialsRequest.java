/*
 * Volley string request that adds an HTTP Basic Authorization header, built from the user_email
 * and auth_key values in the owner's shared preferences each time getHeaders is called.
 */
package app.ui.papers;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class CredentialsRequest extends StringRequest {

    public final SubjectListAdapter owner;

    public CredentialsRequest(SubjectListAdapter owner, int requestMethod, String uri, Response.Listener onSuccess, Response.ErrorListener onError) {
        super(requestMethod, uri, onSuccess, onError);

        this.owner = owner;
    }

    @Override
    public Map<String, String> getHeaders() {
//        basic auth header built from the stored e-mail and auth key
        Map<String, String> headers = new HashMap<>();
        String authKey = owner.prefs.getString("auth_key", "");
        String userMail = owner.prefs.getString("user_email", "");

        // The credential is email and key joined by a colon. NO_WRAP keeps the Base64 output free
        // of line breaks, which a header value cannot hold.
        String deviceCred = String.format("%s:%s", userMail, authKey);
        headers.put("Authorization", "Basic " + Base64.encodeToString(deviceCred.getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
