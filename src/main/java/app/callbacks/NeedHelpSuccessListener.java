/*
 * Reads the server reply to a help request. A saved flag closes NeedHelpActivity with a toast.
 * Otherwise, or when the JSON cannot be parsed, a snackbar reports failure and the send controls
 * come back.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.NeedHelpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedHelpSuccessListener implements Response.Listener {
  public final NeedHelpActivity activity;

  public NeedHelpSuccessListener(final NeedHelpActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(Object response) {
    String returnString = (String) response;

    try {
      JSONObject json_response = new JSONObject(returnString);
      JSONObject contactMessage = json_response.getJSONObject("contactMessage");
      if (contactMessage.getBoolean("saved")) {
        Toast toast = Toast.makeText(activity, activity.getString(R.string.feedback_sent_message_version2), Toast.LENGTH_LONG);
        toast.show();
        activity.finish();
        // The return skips restoring the send controls because the activity is finishing.
        return;
      } else {
        Snackbar snackbar = Snackbar.make(activity.rootView, R.string.swwta, Snackbar.LENGTH_SHORT);
        snackbar.show();
      }
    } catch (JSONException e) {
      // A parse failure is also logged, unlike a saved=false reply, but both end with the same
      // snackbar and control reset.
      e.printStackTrace();
      Snackbar.make(activity.rootView, R.string.swwta, Snackbar.LENGTH_SHORT).show();
    }
    activity.sendButton.setVisibility(View.VISIBLE);
    activity.sendingLayout.setVisibility(View.GONE);
  }
}
