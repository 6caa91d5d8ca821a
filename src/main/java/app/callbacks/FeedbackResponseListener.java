/*
 * Handles the server reply to a feedback post. It closes the progress dialog, parses the JSON and
 * reads contactMessage.saved. If saved is true it shows a long toast and finishes the activity; if
 * false it shows a snackbar on the root view. A reply without that object or flag is only logged,
 * so the screen stays open with no message.
 */
package app.callbacks;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.FeedbackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackResponseListener implements Response.Listener {

    public final FeedbackActivity activity;
    public final Context context;

    public FeedbackResponseListener(FeedbackActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResponse(Object response) {
        // The request is a StringRequest, so this untyped listener receives the body as a String.
        String responseString = (String) response;
        activity.progressDialog.dismiss();

        try {
            JSONObject jsonResponse = new JSONObject(responseString);
            JSONObject jsonObject = jsonResponse.getJSONObject("contactMessage");

            boolean saved = jsonObject.getBoolean("saved");

            if (saved) {
                String feedbackSentMessage = activity.getString(R.string.feedback_sent_message_version2);
                Toast.makeText(context, feedbackSentMessage, Toast.LENGTH_LONG).show();

                activity.finish();
            } else {
                Snackbar.make(activity.findViewById(R.id.root_view), R.string.sww, Snackbar.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
