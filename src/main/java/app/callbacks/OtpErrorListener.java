/*
 * Error callback for OTP verification. It logs the failure, shows the verify button again, hides
 * the progress bar and the soft keyboard, and shows a short generic snackbar anchored on the OTP
 * field so the user can try again.
 */
package app.callbacks;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.EnterOtpView;

import app.util.AppHelpers;

public class OtpErrorListener implements Response.ErrorListener {

    public final EnterOtpView view;

    public OtpErrorListener(EnterOtpView view) {
        this.view = view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Sign Up", "OTP onError");
        Log.d(EnterOtpView.TAG, AppHelpers.newBuilder("onErrorResponse: ").append(error.getMessage()).toString());
        view.verifyButton.setVisibility(View.VISIBLE);
        view.progressBar.setVisibility(View.GONE);
        view.hideSoftKeyboard(view.otpEditText);
        Snackbar.make(view.otpEditText, view.getString(R.string.swwta), Snackbar.LENGTH_SHORT).show();
    }

}
