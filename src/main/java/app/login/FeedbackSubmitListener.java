/*
 * Handles the submit button on the rating layout. It hides the keyboard, builds one message from
 * the ticked check boxes and the optional free-text reason, and then checks that something was
 * chosen and that a network is present. Only after those checks does it show a non-cancelable
 * progress dialog and queue a FeedbackRequest. That request's response and error listeners both
 * get the same dialog and are the code that dismisses it.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import app.util.AppHelpers;

/**
 * The listener for the submit feedback button. Takes the input from the check boxes and the other text field and sends them in one body
 */
public class FeedbackSubmitListener implements View.OnClickListener { // upon clicking Submit

  public final SolutionsFragment owner;

  public FeedbackSubmitListener(SolutionsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    InputMethodManager imm;
    IBinder token = owner.completeRatingLayout.getWindowToken();
    // The window token is null when the layout is not attached to a window; the keyboard step is
    // then skipped.
    if (token != null) {
      imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    final CheckBox notListedBox = (CheckBox) owner.completeRatingLayout.findViewById(R.id.checkBox);
    final CheckBox papersMissingBox = (CheckBox) owner.completeRatingLayout.findViewById(R.id.checkBox2);
    final CheckBox otherBox = (CheckBox) owner.completeRatingLayout.findViewById(R.id.checkBox3);
    // The message starts empty, so if no box is ticked it stays empty and the check further down
    // asks the user to pick an option.
    String message = "";
    if (notListedBox.isChecked()) message = AppHelpers.joinedBuilder(message, "Reason : ").append(notListedBox.getText()).append("\n").toString();
    if (papersMissingBox.isChecked()) message = AppHelpers.joinedBuilder(message, "Reason : ").append(papersMissingBox.getText()).append("\n").toString();
    if (otherBox.isChecked()) {
      final EditText otherFeedbackInput = (EditText) owner.completeRatingLayout.findViewById(R.id.other_feedback);
      String otherFeedBack = AppHelpers.textOf(otherFeedbackInput);
      // A ticked "other" box with blank text stops here, before the network check and before
      // anything is sent.
      if (otherFeedBack.length() == 0) {
        Snackbar.make(owner.getActivity().findViewById(R.id.activity_main_root),
          "Uh Oh! You forgot to write something.", Snackbar.LENGTH_SHORT).show();

        return;
      }

      StringBuilder builder = AppHelpers.joinedBuilder(message, "Other Reason : \n");
      // university, course and semester of the user
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
      StringBuilder courseInfo = new StringBuilder();
      AppHelpers.appendPreference(prefs, "univ_abbr", "", courseInfo, " ");
      AppHelpers.appendPreference(prefs, "course_abbr", "", courseInfo, ", ");
      String semesterInfo = AppHelpers.appendPreferenceToString(prefs, "sem_name", "", courseInfo);
      message = builder.append(semesterInfo).append(" :- ").append(otherFeedBack).toString();
      message = AppHelpers.joinedBuilder(message, "\nAPP_NAME: ").append(owner.getString(R.string.app_name)).toString();
      message = AppHelpers.join(message, "\nVERSION_NAME: 3.7");
      message = AppHelpers.join(message, "\nVERSION_CODE: 32");
    }

    // This is reached only after the free-text check, so an empty message here means no box was
    // ticked.
    if (message.length() <= 0) {
      Snackbar.make(owner.getActivity().findViewById(R.id.activity_main_root),
        "Please select at least one option", Snackbar.LENGTH_SHORT).show();
      return;
    }

    Context context = owner.getActivity();
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    // Input is validated before connectivity is checked, so input problems are reported even while
    // offline.
    if (!isConnected) {
      Snackbar.make(owner.getActivity().findViewById(R.id.activity_main_root), R.string.no_net, Snackbar.LENGTH_SHORT).show();
      return;
    }

    // The same heading also goes out as the request's "subject" parameter, so it appears both
    // there and at the start of the message.
    String messageSent = "Message on Negative Feedback Page \n" + message;
    String contactMessageUrl = owner.getString(R.string.domain_url) + owner.getString(R.string.contact_messages_api);

    ProgressDialog progressDialog = new ProgressDialog(owner.getActivity());
    progressDialog.setMessage(owner.getString(R.string.sending_your_feedback));
    progressDialog.setIndeterminate(false);
    // The dialog cannot be cancelled by the user, so it stays until one of the two listeners below
    // dismisses it.
    progressDialog.setCancelable(false);
    progressDialog.show();

    FeedbackRequest feedbackRequest = new FeedbackRequest(
      owner,
      Request.Method.POST,
      contactMessageUrl,
      new FeedbackResponseListener(owner, progressDialog),
      new FeedbackErrorListener(owner, progressDialog),
      messageSent
    );

    // The tag groups this request with others that carry SolutionsFragment.tag, so the queue can
    // cancel them together.
    feedbackRequest.setTag(SolutionsFragment.tag);

    // Allows a 25-second timeout and one retry, with a backoff multiplier of 1 so the retry also
    // waits 25 seconds.
    feedbackRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
    SSRApplication.getInstance().addToRequestQueue(feedbackRequest);
  }
}
