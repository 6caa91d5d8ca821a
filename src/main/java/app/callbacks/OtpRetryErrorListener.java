/*
 * Error callback for the OTP retry. It prints the stack trace, hides the progress bar, shows the
 * verify button again, hides the soft keyboard and shows a short generic snackbar.
 */
package app.callbacks;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.EnterOtpView;

public class OtpRetryErrorListener implements Response.ErrorListener {

    public final EnterOtpView view;

    public OtpRetryErrorListener(EnterOtpView view) {
        this.view = view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("SignUp", "OTP onError");
        error.printStackTrace();
        view.progressBar.setVisibility(View.GONE);
        view.verifyButton.setVisibility(View.VISIBLE);

        // Unlike OtpErrorListener, both the keyboard call and the snackbar use the verify button
        // as their view.
        view.hideSoftKeyboard(view.verifyButton);
        Snackbar.make(view.verifyButton, view.getString(R.string.swwta), Snackbar.LENGTH_SHORT).show();
    }

}
