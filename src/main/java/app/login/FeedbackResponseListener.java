/*
 * Handles a successful HTTP reply to a feedback send. It closes the progress dialog, parses the
 * body as JSON and reads contactMessage.saved to choose a confirmation or an error Snackbar.
 */
package app.login;

import android.app.ProgressDialog;
import android.view.View;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the response listener when the ContactMessage is sent
 */
public class FeedbackResponseListener implements Response.Listener {

  public final SolutionsFragment owner;
  public final ProgressDialog dialog;

  public FeedbackResponseListener(SolutionsFragment owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onResponse(Object rawResponse) {
    String response = (String) rawResponse;

    // Dismissing before parsing means the dialog closes even when the body turns out not to be
    // valid JSON.
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
    JSONObject responseJSON;
    try {
      responseJSON = new JSONObject(response);
      // getJSONObject and getBoolean throw JSONException when the key is missing or has the wrong
      // type, which leads to the catch below.
      JSONObject messageJSON = responseJSON.getJSONObject("contactMessage");
      if (messageJSON.getBoolean("saved")) {
        Snackbar.make(owner.getActivity().findViewById(R.id.activity_main_root),
          "Message sent.", Snackbar.LENGTH_SHORT).show();
      } else {
        Snackbar.make(owner.completeRatingLayout, R.string.swwta, Snackbar.LENGTH_SHORT).show();
      }
      // Whether saved is true or false, the rating layout is hidden and "is_rated" becomes true;
      // only a parse failure leaves both unchanged.
      owner.completeRatingLayout.setVisibility(View.GONE);
      owner.shortcutPrefs.edit().putBoolean("is_rated", true).apply();
    } catch (JSONException e) {
      e.printStackTrace();
      Snackbar.make(owner.completeRatingLayout, R.string.swwta, Snackbar.LENGTH_SHORT).show();
    }
  }
}
