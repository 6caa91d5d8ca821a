package app.ui.papers;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a Basic Authorization header built from the owner's stored email and auth key.
 */
public class AuthenticatedDebugRequest extends StringRequest {
    public final SubjectListAdapter owner;

    public AuthenticatedDebugRequest(SubjectListAdapter subjectListAdapter, int i, String str,
                                     Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(i, str, responseListener, errorListener);
        this.owner = subjectListAdapter;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> hashMap = new HashMap<>();
        String format = String.format("%s:%s", new Object[]{this.owner.prefs.getString("user_email", ""),
                this.owner.prefs.getString("auth_key", "")});
        format = Base64.encodeToString(format.getBytes(), Base64.NO_WRAP);
        hashMap.put("Authorization", "Basic " + format);
        return hashMap;
    }
}
