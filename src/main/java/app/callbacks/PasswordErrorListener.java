package app.callbacks;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.CreateNewPassword;

/**
 * Error path for the password-change request.
 */
public class PasswordErrorListener implements c.b.b.p.a_2 {

    public final CreateNewPassword activity;

    public PasswordErrorListener(CreateNewPassword activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.b.b.t error) {
        Log.d(CreateNewPassword.TAG, c.b.a.a.a_2.n("onErrorResponse").append(error.getMessage()).toString());
        // The submit button comes back and progress hides, so any error leaves the form ready to
        // resubmit.
        activity.progressView.setVisibility(View.GONE);
        activity.submitButton.setVisibility(View.VISIBLE);
        activity.hideSoftKeyboard(activity.newPasswordField);

        Snackbar.i(activity.newPasswordField, activity.getString(R.string.swwta), Snackbar.LENGTH_SHORT).k();
    }

}
