/*
 * Sends the sign-up fields as the form body of a StringRequest, so the listener passed in from
 * SignUpFragment receives the raw response body as a String.
 */
package app.login;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the four form fields. getParams() returns them as the request parameters, together with
 * security_token.
 */
public class SignUpRequest extends StringRequest {
    public final String email;
    public final String name;
    public final String password;
    public final String phone;

    public SignUpRequest(SignUpFragment signUpFragment, int method, String url,
                         Response.Listener listener, Response.ErrorListener errorListener,
                         String email, String name, String password, String phone) {
        super(method, url, listener, errorListener);
        this.email = email;
        this.name = name;
        this.password = password;
        this.phone = phone;

    }

    @Override
    public Map<String, String> getParams() {
        // A new map is built on each call from the final fields, so the parameters always match
        // what the constructor received.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("name", name);
        params.put("password", password);
        params.put("phone", phone);
        params.put("security_token", "YOUR_SECURITY_TOKEN");
        // The password is masked as *** in the log, while name, email and phone are written out in
        // full.
        Log.d("SignUp", "name=" + name
                + " password=***" + " email=" + email + " phone=" + phone);
        return params;
    }
}
