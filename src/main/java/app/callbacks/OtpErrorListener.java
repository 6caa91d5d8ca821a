package app.callbacks;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.EnterOtpView;

/**
 * Error path for the OTP request.
 */
public class OtpErrorListener implements c.b.b.p.a_2 {

    public final EnterOtpView view;

    public OtpErrorListener(EnterOtpView view) {
        this.view = view;
    }

    @Override
    public void a(c.b.b.t error) {
        Log.d("Sign Up", "OTP onError");
        Log.d(EnterOtpView.TAG, c.b.a.a.a_2.n("onErrorResponse: ").append(error.getMessage()).toString());
        // The verify button comes back and progress hides, so the user can retry after any
        // failure.
        view.verifyButton.setVisibility(View.VISIBLE);
        view.progressBar.setVisibility(View.GONE);
        view.hideSoftKeyboard(view.otpEditText);
        Snackbar.i(view.otpEditText, view.getString(R.string.swwta), Snackbar.LENGTH_SHORT).k();
    }

}
