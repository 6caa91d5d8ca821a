package app.callbacks;

import com.sylavex.study.resources.activities.EnterOtpView;

import java.util.HashMap;
import java.util.Map;

/**
 * OTP verification request.
 */
public class OtpRequest extends c.b.b.v.o {

    public final EnterOtpView view;

    public OtpRequest(EnterOtpView view, int method, String url, c.b.b.p.b_2 listener, c.b.b.p.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.view = view;
    }

    @Override
    public Map<String, String> s() {
        // Both fields are read when s() is called, so later edits still take effect.
        Map<String, String> params = new HashMap<>();
        params.put("email", view.userEmailView.getText().toString());
        params.put("verification_code", view.otpEditText.getText().toString());
        return params;
    }

}
