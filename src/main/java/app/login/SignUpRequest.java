package app.login;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the four form fields. s() returns them as the request parameters, together with
 * security_token.
 */
public class SignUpRequest extends c.b.b.v.o {
    public final String email;
    public final String name;
    public final String password;
    public final String phone;

    public SignUpRequest(SignUpFragment signUpFragment, int method, String url,
                         c.b.b.p.b_2 listener, c.b.b.p.a_2 errorListener,
                         String email, String name, String password, String phone) {
        super(method, url, listener, errorListener);
        this.email = email;
        this.name = name;
        this.password = password;
        this.phone = phone;

    }

    @Override
    public Map<String, String> s() {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("name", name);
        params.put("password", password);
        params.put("phone", phone);
        params.put("security_token", "YOUR_SECURITY_TOKEN");
        // The password is masked in the log. Name, email and phone are logged as entered.
        Log.d("SignUp", "name=" + name
                + " password=***" + " email=" + email + " phone=" + phone);
        return params;
    }
}
