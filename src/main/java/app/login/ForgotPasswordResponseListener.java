/*
 * Handles the server's JSON reply to a password-reset request made from the login screen. The
 * progress dialog is closed first, then user.send_password_reset_code is read. When it is true,
 * the OTP entry screen opens, carrying the fragment's user name and email. When it is false, or
 * the reply lacks those keys, the keyboard is hidden and a snackbar message appears on the login
 * root view.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.EnterOtpView;

import org.json.JSONObject;

public class ForgotPasswordResponseListener implements Response.Listener {
    public final LoginFragment signInFragment;
    public final String email;
    public final ProgressDialog progressDialog;

    public ForgotPasswordResponseListener(LoginFragment signInFragment, String email, ProgressDialog progressDialog) {
        this.signInFragment = signInFragment;
        this.email = email;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        Log.d("SignUp", "Forgot password url=" + email);
        // Dismissed before parsing, so the dialog closes whichever branch follows, including the
        // catch.
        progressDialog.dismiss();
        try {
            // getJSONObject and getBoolean throw when a key is missing or has the wrong type,
            // which sends control to the catch below.
            JSONObject userJson = jsonObject.getJSONObject("user");
            boolean send_password_reset_code = userJson.getBoolean("send_password_reset_code");
            if (send_password_reset_code) {
                Log.d("SIGN_IN", "send_password_reset_code is true");
                Intent intent = new Intent(signInFragment.getActivity(), EnterOtpView.class);
                intent.putExtra("user_name", signInFragment.userName);
                // The email passed on is read from the field when the reply arrives, not taken
                // from the email given to the constructor.
                intent.putExtra("user_email", signInFragment.emailField.getText().toString().trim());
                signInFragment.getActivity().startActivity(intent);
            } else {
                Log.d("SIGN_IN", "send_password_reset_code is false");
                Snackbar.make(signInFragment.loginRootView, signInFragment.getString(R.string.forgot_pswd_try_after_some_time), Snackbar.LENGTH_LONG).show();
                signInFragment.hideKeyboard(signInFragment.forgotPasswordButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
            signInFragment.hideKeyboard(signInFragment.forgotPasswordButton);
            Snackbar.make(signInFragment.loginRootView, signInFragment.getString(R.string.sww), Snackbar.LENGTH_SHORT).show();
        }
    }
}
