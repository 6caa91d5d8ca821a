/*
 * Handles a failed sign-in network request from the login screen. It logs the error and closes the
 * progress dialog. It then hides the keyboard, passing the forgot-password button, and shows a
 * short swwta snackbar on the login root view.
 */
package app.login;

import android.app.ProgressDialog;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

public class SignInErrorListener implements Response.ErrorListener {
    public final LoginFragment signInFragment;
    public final ProgressDialog progressDialog;

    public SignInErrorListener(LoginFragment signInFragment, ProgressDialog progressDialog) {
        this.signInFragment = signInFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // getMessage can be null, in which case the log line ends in "null".
        Log.d("SIGN_IN", "onErrorResponse: " + error.getMessage());
        progressDialog.dismiss();
        signInFragment.hideKeyboard(signInFragment.forgotPasswordButton);
        Snackbar.make(signInFragment.loginRootView,
                signInFragment.getString(R.string.swwta),
                Snackbar.LENGTH_SHORT).show();
    }
}
