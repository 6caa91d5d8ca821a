/*
 * Sends a Volley string request that authenticates with HTTP Basic credentials read from the
 * activity's preferences each time the headers are built, so a changed email or key takes effect
 * on the next request without rebuilding anything.
 */
package app.subscription;

import app.util.AppHelpers;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.sylavex.study.resources.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Auth header request.
 */
public class AuthHeaderRequest extends StringRequest {
    public final MainActivity activity;

    /**
     * Instantiates a new Auth header request.
     *
     * @param activity      the current activity
     * @param method        the http method
     * @param url           the url to fetch from
     * @param l             the response listener
     * @param errorListener the error listener
     */
    public AuthHeaderRequest(MainActivity activity, int method, String url, Response.Listener l, Response.ErrorListener errorListener) {
        super(method, url, l, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> map = new HashMap<>();
        // Missing preferences fall back to empty strings, giving ":" as the pair. NO_WRAP asks
        // Base64 for output without line breaks, as a single header value needs.
        String credentials = String.format("%s:%s", activity.prefs.getString("user_email", ""), activity.prefs.getString("auth_key", ""));
        AppHelpers.putEncodedHeader(credentials, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), map, "Authorization");
        return map;
    }
}
