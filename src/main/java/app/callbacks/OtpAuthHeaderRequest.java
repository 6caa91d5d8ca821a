/*
 * Volley string request for the OTP screen that sends only an HTTP Basic Authorization header,
 * built inline from the stored email and auth key.
 */
package app.callbacks;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.activities.EnterOtpView;

import java.util.HashMap;
import java.util.Map;

public class OtpAuthHeaderRequest extends StringRequest {

    public final EnterOtpView view;

    public OtpAuthHeaderRequest(EnterOtpView view, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.view = view;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        String credentials = String.format("%s:%s", view.prefs.getString("user_email", ""), view.prefs.getString("auth_key", ""));
        // The user_email:auth_key pair from the view's prefs is Base64-encoded with NO_WRAP so the
        // header has no line break. For example, "a:b" gives "Basic YTpi".
        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", auth);

        return headers;
    }

}
