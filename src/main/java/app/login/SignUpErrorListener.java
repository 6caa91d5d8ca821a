/*
 * Handles a failed sign-up request: it prints the stack trace, brings back the create button in
 * place of the progress bar, hides the keyboard and shows the swwta message in a Snackbar anchored
 * to that button.
 */
package app.login;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

public class SignUpErrorListener implements Response.ErrorListener {
    public final SignUpFragment signUpFragment;

    public SignUpErrorListener(SignUpFragment signUpFragment) {
        this.signUpFragment = signUpFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        SignUpFragment.showLoading(signUpFragment, false);
        Log.d("SignUp", "userSignUp onError");
        signUpFragment.hideKeyboard(signUpFragment.createAccountButton);

        Snackbar.make(signUpFragment.createAccountButton,
                signUpFragment.getString(R.string.swwta),
                Snackbar.LENGTH_SHORT)
                .show();
    }
}
