package app.callbacks;

import android.util.Base64;

import com.sylavex.study.resources.activities.FrequentQuestionsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Question request that carries Basic credentials.
 */
public class FrequentQuestionsAuthRequest extends c.b.b.v.o {

    public final FrequentQuestionsActivity activity;

    public FrequentQuestionsAuthRequest(FrequentQuestionsActivity activity, int method, String url, c.b.b.p.b_2 listener, c.b.b.p.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> r() {
        HashMap<String, String> headers = new HashMap<>();
        // create basic auth header
        String credentials = String.format("%s:%s", activity.prefs.getString("user_email", ""), activity.prefs.getString("auth_key", ""));
        c.b.a.a.a_2.s(credentials, Base64.NO_WRAP, c.b.a.a.a_2.n("Basic "), headers, "Authorization");

        return headers;
    }

}
