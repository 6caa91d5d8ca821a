/*
 * Runs the screen where a user enters the emailed one-time code to finish signing in. onCreate
 * fills in the name and email passed by the intent and sets up three buttons: an explanation
 * dialog, verify, and need-help. Verify first checks for an active network. If one exists, it
 * calls the static verifyOtp, which swaps the button for a progress bar and queues a POST whose
 * success and error listeners are given this activity. fetchUserDetails queues an authenticated
 * request for the user's own record under the "subs" tag. Before adding it, it cancels any request
 * still queued under that tag. Volley requests made here carry the activity's TAG, and all of them
 * go through the SSRApplication request queue.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.callbacks.OtpAuthHeaderRequest;
import app.callbacks.OtpErrorListener;
import app.callbacks.OtpRequest;
import app.callbacks.OtpRetryErrorListener;
import app.callbacks.OtpVerificationResponseListener;
import app.callbacks.SignUpProductResponseListener;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

public class EnterOtpView extends AppCompatActivity  {

    public TextView userEmailView;
    public View verifyButton;
    public EditText otpEditText;
    public View progressBar;
    public SharedPreferences prefs;
    public static final String TAG = EnterOtpView.class.getSimpleName();
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that its view-inflation interceptors apply to
        // this activity's layouts.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * getWindowToken is null when the view is not attached to a window; in that case the keyboard
     * is left alone.
     */
    public void hideSoftKeyboard(View view) {
        IBinder binder = view.getWindowToken();
        if (binder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp_view);
        Intent intent = getIntent();
        String name = intent.getStringExtra("user_name");
        String email = intent.getStringExtra("user_email");
        userEmailView = (TextView) findViewById(R.id.password_and_otp_user_email);
        verifyButton = findViewById(R.id.password_and_otp_verify_otp_button);
        otpEditText = (EditText) findViewById(R.id.password_and_otp_verify_otp_edittext);
        progressBar = findViewById(R.id.password_and_otp_progress_bar);
        TextView nameView = (TextView) findViewById(R.id.password_otp_user_name);
        // Shows a one-off dialog that reuses the single question/answer layout to explain where
        // the code is sent.
        findViewById(R.id.how_otp_works_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterOtpView.this);
                View layout = getLayoutInflater().inflate(R.layout.single_ans_layout, null);
                builder.setView(layout);

                TextView question = (TextView) layout.findViewById(R.id.single_question);
                TextView answer = (TextView) layout.findViewById(R.id.single_answer);
                question.setText("How it works!");
                answer.setText("Please check your Email for the 4 digit code. If you're not able to find it, please write to from 'Need Help?' below.");
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
                // Positive button text and listener are set on the builder's params
                builder.setPositiveButton("Ok, Got it!", okListener);

                builder.create();

                builder.show();
            }
        });

        // The network check runs on each tap, so going offline after the screen opens is still
        // caught before a request is sent.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = EnterOtpView.this;
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when no network is active, so both null and
                // not-connected lead to the snackbar.
                if (!(networkInfo != null && networkInfo.isConnected())) {
                    hideSoftKeyboard(view);
                    Snackbar.make(view, getString(R.string.no_net), Snackbar.LENGTH_SHORT).show();
                } else {
                    verifyOtp(EnterOtpView.this, EnterOtpView.this);
                }
            }
        });

        userEmailView.setText(email);
        nameView.setText(name);
        // The integer extra tells NeedHelpActivity which screen opened it.
        findViewById(R.id.activity_otp_need_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent needHelpIntent = new Intent(EnterOtpView.this, NeedHelpActivity.class);
                needHelpIntent.putExtra("called Need Help Activity from", 2);
                startActivity(needHelpIntent);
                overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_in);
            }
        });

    }

    /**
     * Static, and it writes to the activity's fields, so the activity passed in must already have
     * been through onCreate, because verifyButton and progressBar are used here.
     */
    public static void verifyOtp(EnterOtpView activity, Context context) {

        activity.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        activity.prefsEditor = activity.prefs.edit();
        // Hiding the button keeps the user from sending a second request while this one is in
        // flight.
        activity.verifyButton.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        String url = activity.getString(R.string.domain_url) + activity.getString(R.string.verify_otp);
        Log.d("SignUp", "OTP url=" + url);

        // The request, its listeners and the error handler all receive the activity, and the
        // results are handled through that reference rather than in this method.
        OtpRequest otpRequest = new OtpRequest(activity, Request.Method.POST, url, new OtpVerificationResponseListener(activity), new OtpErrorListener(activity));
        otpRequest.setTag(TAG);
        SSRApplication.getInstance().addToRequestQueue(otpRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        // "&cd" is the Google Analytics screen-name field, so each resume logs one screen view
        // named "Enter OTP".
        Tracker appTracker = ((SSRApplication)getApplication()).getTracker();
        appTracker.set("&cd", "Enter OTP");
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The "subs" tag here is separate from TAG, so cancelling one group does not affect the other.
     */
    public static void fetchUserDetails(EnterOtpView activity) {
        String url = activity.getResources().getString(R.string.domain_url) + "users/me.json";
        OtpAuthHeaderRequest otpAuthRequest = new OtpAuthHeaderRequest(activity, Request.Method.POST, url, new SignUpProductResponseListener(activity), new OtpRetryErrorListener(activity));
        RequestQueue queue = SSRApplication.getInstance().requestQueue;
        // The queue field may still be null before any request has been added; in that case there
        // is nothing to cancel.
        if (queue != null)
            queue.cancelAll("subs");
        SSRApplication.getInstance().addToRequestQueue(otpAuthRequest, "subs");
    }
}
