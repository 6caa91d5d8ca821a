/*
 * Handles the server reply to a feedback post sent from MissingStreamActivity. It closes the
 * progress dialog and parses the JSON body, then either confirms with a toast and closes the
 * activity or shows an error snackbar.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.MissingStreamActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSuccessListener implements Response.Listener {
  public final MissingStreamActivity activity;
  public final ProgressDialog dialog;

  public FeedbackSuccessListener(final MissingStreamActivity activity,
                          final ProgressDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onResponse(Object response) {
    // Volley hands the body over as Object, and the cast relies on the request producing a String,
    // as a StringRequest does.
    String returnString = (String) response;
    // The dialog is dismissed before parsing, so it closes even when the body is not valid JSON.
    if (dialog.isShowing()) dialog.dismiss();
    try {
      JSONObject json_response = new JSONObject(returnString);
      JSONObject contactMessage = json_response.getJSONObject("contactMessage");
      // Expects a body like {"contactMessage":{"saved":true}}. A missing key or a non-boolean
      // value throws JSONException, which is only logged, so the user then sees no message.
      if (contactMessage.getBoolean("saved")) {
        Toast toast = Toast.makeText(activity, activity.getString(R.string.feedback_sent_message_version2), Toast.LENGTH_SHORT);
        toast.show();
        activity.finish();
      } else {
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.rootview), R.string.swwta, Snackbar.LENGTH_SHORT);
        snackbar.show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
