/*
 * Runs the feedback screen. It shows the app version and the stored user email, offers a shortcut
 * into an external email app, and sends typed feedback to the server. Typed text is trimmed and
 * checked before anything is sent. A non-cancelable progress dialog stays up while the POST is
 * pending, and the request's response and error listeners receive this activity. onDestroy closes
 * that dialog and cancels any request still tagged with TAG. This keeps pending work from
 * outliving the screen.
 */
package com.sylavex.study.resources.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.callbacks.FeedbackErrorListener;
import app.callbacks.FeedbackRequest;
import app.callbacks.FeedbackResponseListener;
import app.device.DeviceInfo;

import com.google.android.material.textfield.TextInputEditText;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

public class FeedbackActivity extends AppCompatActivity {
    public static final String TAG = FeedbackActivity.class.getSimpleName();
    public TextInputEditText feedbackEditText;
    public ProgressDialog progressDialog;
    public SharedPreferences prefs;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_feedback_activity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loads the bundled Font Awesome font and applies it only to the send_email view.
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version_name, new DeviceInfo(this).getAppVersion()));
        ((TextView) findViewById(R.id.send_email)).setTypeface(mFont);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.sending_as_view)).setText(getString(R.string.sending_as_email, prefs.getString("user_email", "")));
        ((RelativeLayout) findViewById(R.id.send_email_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "message/rfc822" type limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"support@study-resources.example"});
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent,
                        "Choose an Email client :"));
            }
        });
        feedbackEditText = (TextInputEditText) findViewById(R.id.feedback_edittext);
        feedbackEditText.clearFocus();
        ((Button) findViewById(R.id.button_feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input made only of spaces or newlines counts as empty and gets
                // the validation error instead of being sent.
                String feedback = feedbackEditText.getText().toString().trim();
                if (feedback.isEmpty()) {
                    feedbackEditText.setError(getString(R.string.feedback_validator_empty_string));
                } else {
                    FeedbackActivity feedbackInstance = FeedbackActivity.this;
                    String url = feedbackInstance.getString(R.string.domain_url) + feedbackInstance.getString(R.string.contact_messages_api);
                    // A new dialog is created on every send, so the field always points to the
                    // most recent dialog, which onDestroy dismisses.
                    progressDialog = new ProgressDialog(feedbackInstance);
                    progressDialog.setMessage("Sending Feedback");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.onBackPressed();
                    progressDialog.show();
                    // The fixed subject line and the trimmed feedback text are the two message
                    // fields passed to the request.
                    FeedbackRequest feedbackRequest = new FeedbackRequest(
                            feedbackInstance, Request.Method.POST, url,
                            new FeedbackResponseListener(feedbackInstance, feedbackInstance),
                            new FeedbackErrorListener(feedbackInstance),
                            "Feedback from Contact us Option",
                            feedback
                    );
                    feedbackRequest.setTag(TAG);
                    // 25 s timeout, 1 retry, backoff multiplier 1.0
                    feedbackRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0F));
                    feedbackRequest.setTag(TAG);
                    SSRApplication.getInstance().addToRequestQueue(feedbackRequest);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SSRApplication application = (SSRApplication) getApplication();
        Tracker appTracker = application.getTracker();
        appTracker.set("&cd", "Feedback");
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SSRApplication application = SSRApplication.getInstance();
        RequestQueue queue = application.requestQueue;
        // Cancelling by TAG keeps the feedback listeners from running after the activity is gone.
        if (queue != null) {
            queue.cancelAll(TAG);
        }
        super.onDestroy();
    }
}
