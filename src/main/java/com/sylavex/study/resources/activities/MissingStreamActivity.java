/*
 * Form for reporting a stream that is missing from the app, with the user's saved name prefilled.
 * On submit, stream and college must be non-blank; then all four fields and the app name are
 * joined into one message and POSTed with Volley while a non-cancelable progress dialog shows. The
 * dialog is handed to the success and error listeners. Requests carry this class's tag so
 * onDestroy can cancel any that are still pending.
 */
package com.sylavex.study.resources.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import app.callbacks.MissingStreamFeedbackErrorListener;
import app.callbacks.MissingStreamFeedbackRequest;
import app.callbacks.FeedbackSuccessListener;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.TimeUnit;

public class MissingStreamActivity extends AppCompatActivity {

    /**
     * Tag used both to label the feedback request and to cancel it in onDestroy.
     */
    public static final String tag = MissingStreamActivity.class.getSimpleName();

    public EditText streamEdit, collegeEdit, nameEdit, contactEdit;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_missing_stream);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        streamEdit = (EditText) findViewById(R.id.error_edittext);
        collegeEdit = (EditText) findViewById(R.id.college_name_edt);
        nameEdit = (EditText) findViewById(R.id.your_name_edt);
        contactEdit = (EditText) findViewById(R.id.contact_number_edt);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The name is prefilled from the "user_name" preference, or left empty when none is
        // stored.
        nameEdit.setText(sharedPreferences.getString("user_name", ""));
    }

    public void onClickSubmitMissingCourse(View view) {

        // The trimmed length is tested, so input made only of spaces counts as empty. Name and
        // contact are optional and may be sent blank.
        if (streamEdit.getText().toString().trim().length() == 0) {
            streamEdit.setError("Field cannot be empty");
            return;
        }

        if(collegeEdit.getText().toString().trim().length() == 0){
            collegeEdit.setError("No College Name found");
            return;
        }

        // Values are appended untrimmed, one labelled line each. For example, stream "BSc" and
        // college "XYZ" start the message with "Missing Stream : BSc \nCollege : XYZ \n".
        StringBuilder messageBuilder = new StringBuilder("Missing Stream : ");
        messageBuilder.append(streamEdit.getText().toString())
                .append(" \nCollege : ")
                .append(collegeEdit.getText().toString())
                .append(" \nName : ")
                .append(nameEdit.getText().toString())
                .append(" \nContact : ")
                .append(contactEdit.getText().toString())
                .append(" \n\nApp Name : ")
                .append(getString(R.string.app_name))
                .append("\n");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sending_your_feedback));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String domainUrl = getString(R.string.domain_url);
        String feedbackApi = getString(R.string.contact_messages_api);
        Request<?> request = new MissingStreamFeedbackRequest(
                this,
                Request.Method.POST,
                domainUrl + feedbackApi,
                new FeedbackSuccessListener(this, progressDialog),
                new MissingStreamFeedbackErrorListener(this, progressDialog),
                "Message on Missing Stream Page",
                messageBuilder.toString());
        // Adding request to volley request queue
        request.setTag(tag);
        // Timeout 25 s, one retry, backoff multiplier 1.0. Volley adds 25 × 1.0 to the timeout, so
        // the retry waits 50 s, and a send that keeps timing out can take about 75 s before the
        // error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(25),
                1,
                1.0f));
        SSRApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        SSRApplication application = (SSRApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.set("&cd", "Missing Stream Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel this screen's pending requests, if the queue was ever created
        RequestQueue requestQueue = SSRApplication.getInstance().requestQueue;
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so none is passed on to the superclass; only home acts.
        return true;
    }
}
