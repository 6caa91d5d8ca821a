/*
 * Builds the same Basic Authorization header as AuthHeaderRequest, from the stored user email and
 * auth key, for requests made with this type.
 */
package app.subscription;

import app.util.AppHelpers;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.sylavex.study.resources.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class PastSubscriptionRequest extends StringRequest {

    public final MainActivity activity;

    /**
     * Instantiates a new Past subscription request.
     *
     * @param activity      the current activity
     * @param method        the method
     * @param url           the url to fetch from
     * @param l             the response listener
     * @param errorListener the error listener
     */
    public PastSubscriptionRequest(MainActivity activity, int method, String url, Response.Listener l, Response.ErrorListener errorListener) {
        super(method, url, l, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on every call, so the header always reflects the preferences as they
        // are when Volley asks for headers.
        HashMap<String, String> map = new HashMap<>();

        // The email:key pair, the NO_WRAP flag and the "Basic " prefix go to putEncodedHeader
        // together with the map and the Authorization key.
        AppHelpers.putEncodedHeader(String.format("%s:%s", activity.prefs.getString("user_email", ""), activity.prefs.getString("auth_key", "")), Base64.NO_WRAP, new StringBuilder().append("Basic "), map, "Authorization");

        return map;
    }
}
