package app.login;

import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

/**
 * Network or server failure for sign-up. It restores the create button, hides the keyboard and
 * shows the swwta message, not the sww one used for rejected sign-ups.
 */
public class SignUpErrorListener implements c.b.b.p.a_2 {
    public final SignUpFragment signUpFragment;

    public SignUpErrorListener(SignUpFragment signUpFragment) {
        this.signUpFragment = signUpFragment;
    }

    @Override
    public void a(c.b.b.t error) {
        error.printStackTrace();

        SignUpFragment.showLoading(signUpFragment, false);
        Log.d("SignUp", "userSignUp onError");
        signUpFragment.hideKeyboard(signUpFragment.createAccountButton);

        Snackbar.i(signUpFragment.createAccountButton,
                signUpFragment.y(R.string.swwta),
                Snackbar.LENGTH_SHORT)
                .k();
    }
}
