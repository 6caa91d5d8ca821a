/*
 * Collects a new password twice, validates it locally and POSTs it to users/reset-password.json
 * through a ChangePasswordRequest. The click handler runs its checks in a fixed order and stops at
 * the first failure, marking that field with an error. When every check passes and a network is
 * available, it shows the progress view, hides the button and queues the request, whose outcome
 * goes to PasswordChangeResponseListener and PasswordErrorListener; both listeners are given this
 * activity. Back navigation opens MainActivity in place of the previous screen, and onResume
 * reports a screen view to the analytics tracker.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.ChangePasswordRequest;
import app.callbacks.PasswordChangeResponseListener;
import app.callbacks.PasswordErrorListener;

import com.android.volley.Request;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CreateNewPassword extends AppCompatActivity {

    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public View progressView;
    public View submitButton;
    /**
     * Used as the tag of the queued request, which lets the Volley queue find or cancel it by tag.
     */
    public static final String TAG = CreateNewPassword.class.getSimpleName();
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String otpFirstTime;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void hideSoftKeyboard(View view) {
        // The token is null when the view is not attached to a window, and in that case there is
        // no keyboard to hide.
        IBinder token = view.getWindowToken();
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CreateNewPassword.this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
        // removed, so pressing back goes to MainActivity instead of returning here; finish also
        // closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_password);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        newPasswordField = (EditText) findViewById(R.id.new_password_edt);
        confirmPasswordField = (EditText) findViewById(R.id.new_password_confirm_edt);
        submitButton = findViewById(R.id.new_password_submit_button);
        progressView = findViewById(R.id.new_password_progressBar);
        otpFirstTime = getIntent().getStringExtra("otp_first_time");
        Log.d(TAG, "first_time=" + otpFirstTime);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // The else-if chain reports only the first failing check. For example, new "abc"
                // with an empty confirm marks only the confirm field with "Enter Password". New
                // "abcdef" with confirm "abcdeg" reaches the last check and shows "Passwords did
                // not match".
                boolean status = true;
                if (newPassword.length() == 0) {
                    newPasswordField.setError("Enter Password");
                    status = false;
                } else if (confirmPassword.length() == 0) {
                    confirmPasswordField.setError("Enter Password");
                    status = false;
                } else if (newPassword.length() < 6) {
                    newPasswordField.setError("Password should have minimum 6 characters");
                    status = false;
                } else if (confirmPassword.length() < 6) {
                    confirmPasswordField.setError("Password should have minimum 6 characters");
                    status = false;
                } else if (!newPassword.equals(confirmPassword)) {
                    confirmPasswordField.setError("Passwords did not match");
                    status = false;
                }
                if (status) {
                    Context context = CreateNewPassword.this;
                    NetworkInfo activeNetwork = ((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // Reads the field again, giving the same text that passed validation
                        // above.
                        String passwordToSend = newPasswordField.getText().toString();
                        PasswordChangeResponseListener responseListener = new
                                PasswordChangeResponseListener(CreateNewPassword.this, CreateNewPassword.this);
                        PasswordErrorListener errorListener = new PasswordErrorListener(CreateNewPassword.this);
                        // Hiding the button keeps the form from being submitted a second time
                        // while the request is pending.
                        progressView.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                        String urlForgetPassword = getString(R.string.domain_url) + "users/reset-password.json";
                        Request changePasswordReq = new ChangePasswordRequest(CreateNewPassword.this, Request.Method.POST,
                                urlForgetPassword, responseListener, errorListener, passwordToSend);
                        changePasswordReq.setTag(TAG);
                        SSRApplication.getInstance().addToRequestQueue(changePasswordReq);

                    } else {
                        // Hides the keyboard before the Snackbar is shown so the keyboard does not
                        // cover the message.
                        hideSoftKeyboard(v);
                        Snackbar.make(v, getString(R.string.no_net), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SSRApplication application = (SSRApplication) getApplication();
        Tracker tracker = application.getTracker();
        // "&cd" sets the screen-name field of the Google Analytics hit, so the screen view that
        // follows is recorded as "Enter New Password".
        tracker.set("&cd", "Enter New Password");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
