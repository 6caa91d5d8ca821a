/*
 * Takes the server's questions reply and copies each entry's repetition count into the activity's
 * database before the list is loaded.
 */
package app.callbacks;

import com.android.volley.Response;
import com.sylavex.study.resources.activities.FrequentQuestionsActivity;

import app.util.AppHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrequentQuestionsResponseListener implements Response.Listener {

    public final FrequentQuestionsActivity activity;

    public FrequentQuestionsResponseListener(FrequentQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        String responseString = (String) response;
        AppHelpers.logValue("response", responseString, "FrequentQuestionsAct");

        try {
            JSONObject questionsJsonObject = new JSONObject(responseString);
            JSONArray jsonArray = questionsJsonObject.getJSONArray("questions");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // optString returns an empty string for a missing field, so an entry like
                // {"id":"7"} still calls updateRepetition("7", "").
                String questionId = jsonObject.optString("id");
                String repetitionCount = jsonObject.optString("repetition_count");
                // Updates run one by one in array order. If a later entry fails to parse, the
                // updates already made stay in the database.
                activity.database.updateRepetition(questionId, repetitionCount);
            }

            // The error listener runs the same task, so the list also loads when the request
            // fails, and so does the catch below when the reply lacks the questions array.
            activity.new QuestionsLoadTask().execute();
        } catch (JSONException e) {
            e.printStackTrace();
            activity.new QuestionsLoadTask().execute();
        }
    }

}
