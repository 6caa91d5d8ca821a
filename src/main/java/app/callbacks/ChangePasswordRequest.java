/*
 * Builds a Volley string request that sends a new password as a form field and signs in with an
 * HTTP Basic Authorization header. Volley calls getHeaders and getParams when it sends the
 * request, so both read their values at that moment, not at construction.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.activities.CreateNewPassword;

import app.util.AppHelpers;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends StringRequest {

    public final CreateNewPassword activity;
    public final String password;

    public ChangePasswordRequest(CreateNewPassword activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String password) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.password = password;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Preferences are read on each call, so a key saved after the request was built is still
        // used. A missing email or key becomes an empty string, so with neither stored the
        // credentials are just ":".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        HashMap<String, String> headers = new HashMap<>();
        // create basic auth header
        String credentials = String.format("%s:%s", prefs.getString("user_email", ""), prefs.getString("auth_key", ""));
        // The helper gets the credentials, the NO_WRAP flag, a builder that already holds "Basic
        // ", the target map and the header name. OtpAuthHeaderRequest builds the same kind of
        // header inline.
        AppHelpers.putEncodedHeader(credentials, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), headers, "Authorization");

        return headers;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The password goes out unchanged under the form key "password".
        params.put("password", password);
        return params;
    }

}
