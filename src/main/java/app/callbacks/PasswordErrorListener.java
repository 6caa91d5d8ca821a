/*
 * Error callback for the password change. It logs the error message, hides the progress view,
 * shows the submit button again, hides the keyboard and shows a short generic snackbar on the
 * new-password field, so the user can submit again.
 */
package app.callbacks;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.CreateNewPassword;

import app.util.AppHelpers;

public class PasswordErrorListener implements Response.ErrorListener {

    public final CreateNewPassword activity;

    public PasswordErrorListener(CreateNewPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(CreateNewPassword.TAG, AppHelpers.newBuilder("onErrorResponse").append(error.getMessage()).toString());
        activity.progressView.setVisibility(View.GONE);
        activity.submitButton.setVisibility(View.VISIBLE);
        activity.hideSoftKeyboard(activity.newPasswordField);

        Snackbar.make(activity.newPasswordField, activity.getString(R.string.swwta), Snackbar.LENGTH_SHORT).show();
    }

}
