/*
 * Volley string request for the frequent-questions screen that adds only an HTTP Basic
 * Authorization header. It overrides no form params.
 */
package app.callbacks;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.activities.FrequentQuestionsActivity;

import app.util.AppHelpers;

import java.util.HashMap;
import java.util.Map;

public class FrequentQuestionsAuthRequest extends StringRequest {

    public final FrequentQuestionsActivity activity;

    public FrequentQuestionsAuthRequest(FrequentQuestionsActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // create basic auth header
        String credentials = String.format("%s:%s", activity.prefs.getString("user_email", ""), activity.prefs.getString("auth_key", ""));
        // The credentials are user_email:auth_key, read from the activity's prefs each time the
        // request is sent, and missing values become empty strings. The header is built with the
        // same AppHelpers call that ChangePasswordRequest uses.
        AppHelpers.putEncodedHeader(credentials, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), headers, "Authorization");

        return headers;
    }

}
