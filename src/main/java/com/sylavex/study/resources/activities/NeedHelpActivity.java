/*
 * Collects a user's email and message on a help screen and posts them to the server through a
 * Volley request queued on the application singleton. onCreate wires the views, reads an integer
 * origin code from the launching intent to pick the page name sent with the request, and makes the
 * send button validate the email before calling sendMessage. sendMessage checks the message, swaps
 * the button for a sending indicator and queues a request tagged with TAG, so onDestroy can cancel
 * whatever is still pending. The origin code also decides whether closing plays a slide-down exit
 * animation.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.NeedHelpErrorListener;
import app.callbacks.NeedHelpRequest;
import app.callbacks.NeedHelpSuccessListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class NeedHelpActivity extends AppCompatActivity {
	
	/**
	 * Origin code from the intent extra; when the extra is absent it is -1, which keeps the
	 * default page name and skips the exit animation.
	 */
	public int calledFrom;
	public String email;
	public String feedback;
	public String pageName;
	public EditText emailEditText;
	public EditText feedbackEditText;
	public Button sendButton;
	public View sendingLayout;
	public String errorText = "";
	public View rootView;
	/**
	 * Shared tag on every queued request, so onDestroy can cancel them as a group.
	 */
	public static final String TAG = NeedHelpActivity.class.getSimpleName();
	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	
	@Override
	public void onBackPressed() {
		ActivityHelper.release();
		finish();
		// Origins 0 and 2 get the slide-down exit; the transition is requested right after finish
		// so it applies to this activity's exit.
		if (calledFrom == 0 || calledFrom == 2) {
			overridePendingTransition(
				0, R.anim.slide_in_down);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_help);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("How can we help you ?");
		rootView = findViewById(R.id.root_view);
		emailEditText = (EditText) findViewById(R.id.activity_need_help_email_et);
		emailEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit to the field clears a validation error shown on it.
				emailEditText.setError(null);
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		feedbackEditText = (EditText) findViewById(R.id.activity_need_help_feedback_et);
		feedbackEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				feedbackEditText.setError(null);
			}
			
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});
		sendButton = (Button) findViewById(R.id.activity_need_help_send_button);
		sendingLayout = (View) findViewById(R.id.activity_need_help_sending_layout);
		calledFrom = getIntent().getIntExtra("called Need Help Activity from", -1);
		pageName = "Need Help Page";
		// Maps the origin code to the page name sent with the message, e.g. code 2 gives the Enter
		// OTP name and any unlisted code keeps "Need Help Page"; origin 0 also copies an error
		// text extra when present, prefixed with a newline.
		switch (calledFrom) {
			case 0:
				pageName = "Need Help at Get Started Page";
				if (getIntent().getStringExtra("ERROR_TEXT_GET_STARTED_PAGE") != null) {
					errorText = "\nError : "
						+ getIntent().getStringExtra("ERROR_TEXT_GET_STARTED_PAGE");
				}
				break;
			case 1: //Signup page
				pageName = "Need Help at Sign Up Page";
				break;
			case 2:
				pageName = "Need Help at Enter OTP Page";
				break;
			case 3:
				pageName = "Need Help for Blocked User";
				break;
		}
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = emailEditText.getText().toString().trim();
				// An empty or malformed email sets a field error and stops here; only a matching
				// address reaches sendMessage, which then checks the message itself.
				if (!email.isEmpty()) {
					if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						email = emailEditText.getText().toString().trim();
						emailEditText.setError(null);
						sendMessage(NeedHelpActivity.this);
					} else {
						emailEditText.setError("Invalid Email");
					}
				} else {
					emailEditText.setError("Please fill your email");
				}
			}
		});
	}
	
	public static void sendMessage(final NeedHelpActivity activity) {
		// The message is trimmed first, so whitespace-only input counts as empty and sets an error
		// without sending anything.
		if (!activity.feedbackEditText.getText().toString().trim().isEmpty()) {
			final String feedback = activity.feedback = activity.feedbackEditText.getText().toString().trim();
			String email = activity.email;
			String pageName = activity.pageName;
			String url = activity.getString(R.string.domain_url) + "contactMessages/add.json";
			
			// Hiding the button while the request is in flight prevents a second tap from queuing
			// another request.
			activity.sendButton.setVisibility(View.GONE);
			activity.sendingLayout.setVisibility(View.VISIBLE);
			
			final NeedHelpRequest request = new NeedHelpRequest(activity,
				Request.Method.POST,
				url,
				new NeedHelpSuccessListener(activity),
				new NeedHelpErrorListener(activity),
				email, pageName, feedback);
			request.setTag(TAG);
			
			// 25000 ms timeout per attempt, with Volley's default retry count and backoff
			// multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
			SSRApplication.getInstance().addToRequestQueue(request);
		} else {
			activity.feedbackEditText.setError("Please enter your message!");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SSRApplication application = SSRApplication.getInstance();
		RequestQueue requestQueue = application.requestQueue;
		// The application's queue may be null, so the cancel is guarded; cancelling by TAG drops
		// requests still pending when the screen is destroyed.
		if (requestQueue != null) {
			requestQueue.cancelAll(TAG);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			if (calledFrom == 0 || calledFrom == 2) {
				overridePendingTransition(
					0, R.anim.slide_in_down);
			}
		}
		// Returning true marks every menu selection as handled here.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tracker mTracker = ((SSRApplication) getApplication()).getTracker();
		// Names the screen on the shared tracker before sending the hit, so each resume records
		// one view under that name.
		mTracker.set("&cd", "Need Help");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
