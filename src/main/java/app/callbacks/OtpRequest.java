/*
 * Volley string request that posts the email and the entered verification code from the OTP screen
 * as form fields.
 */
package app.callbacks;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.activities.EnterOtpView;

import java.util.HashMap;
import java.util.Map;

public class OtpRequest extends StringRequest {

    public final EnterOtpView view;

    public OtpRequest(EnterOtpView view, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.view = view;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Both fields are read when getParams() is called, so later edits still take effect.
        Map<String, String> params = new HashMap<>();
        // Both values are sent as typed, with no trimming, and an empty field is sent as an empty
        // string.
        params.put("email", view.userEmailView.getText().toString());
        params.put("verification_code", view.otpEditText.getText().toString());
        return params;
    }

}
