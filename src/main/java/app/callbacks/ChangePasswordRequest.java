package app.callbacks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.sylavex.study.resources.activities.CreateNewPassword;

import java.util.HashMap;
import java.util.Map;

/**
 * Password-change request. The header map carries Basic credentials and the parameter map carries
 * the new password.
 */
public class ChangePasswordRequest extends c.b.b.v.o {

    public final CreateNewPassword activity;
    public final String password;

    public ChangePasswordRequest(CreateNewPassword activity, int method, String url, c.b.b.p.b_2 listener, c.b.b.p.a_2 errorListener, String password) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.password = password;
    }

    @Override
    public Map<String, String> r() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        HashMap<String, String> headers = new HashMap<>();
        // create basic auth header
        String credentials = String.format("%s:%s", prefs.getString("user_email", ""), prefs.getString("auth_key", ""));
        c.b.a.a.a_2.s(credentials, Base64.NO_WRAP, c.b.a.a.a_2.n("Basic "), headers, "Authorization");

        return headers;
    }

    @Override
    public Map<String, String> s() {
        Map<String, String> params = new HashMap<>();
        // The new password is the only entry in the parameter map.
        params.put("password", password);
        return params;
    }

}
