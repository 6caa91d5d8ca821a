/*
 * Volley string request for the sample answers endpoint that adds an HTTP Basic Authorization
 * header from the owning ProductAdapter's user_email and auth_key preferences, recomputed on each
 * getHeaders call.
 */
package app.ui.papers;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SampleAnswerRequest extends StringRequest {
    public final ProductAdapter owner;

    public SampleAnswerRequest(ProductAdapter screen, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = screen;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        String authKey = owner.prefs.getString("auth_key", "");
        String userMail = owner.prefs.getString("user_email", "");
        // Example: user a and key b give "Basic " followed by the Base64 of "a:b", with no line
        // breaks.
        headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", userMail, authKey).getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
