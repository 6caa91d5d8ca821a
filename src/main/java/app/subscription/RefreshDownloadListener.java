/*
 * Volley success callback for the refresh download. It parses the string response as JSON, walks
 * every question of every question paper and then every viva answer, and hands one map per item,
 * keyed by id, to the activity database's update methods. Today's date is stored under the
 * DeviceInfo last-sync key only after both loops finish without a JSONException.
 */
package app.subscription;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.device.DeviceInfo;

import com.sylavex.study.resources.MainActivity;

/**
 * Applies the answers and viva answers changed since the last sync to the stored rows, records
 * today as the last sync date and closes the refresh dialog.
 */
public class RefreshDownloadListener implements Response.Listener {
    public final MainActivity activity;

    public RefreshDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        // The request must deliver a String; any other result type throws ClassCastException here,
        // before the try.
        String response = (String) result;
        Log.d("RefreshDownload", "response=" + response);
        try {
            JSONObject json = new JSONObject(response);
            JSONArray papers = json.optJSONArray("questionPapers");
            // A missing questionPapers array gives null and skips the loop instead of throwing.
            // The vivaAnswers loop below uses the same guard.
            for (int i = 0; papers != null && i < papers.length(); i++) {
                JSONArray questions = papers.optJSONObject(i).optJSONArray("questions");
                for (int j = 0; j < questions.length(); j++) {
                    JSONObject question = questions.optJSONObject(j);
                    HashMap<String, String> values = new HashMap<>();
                    values.put("question_id", question.optString("id"));
                    values.put("question", question.optString("question"));
                    // The answer text sits one level deeper, under answer.content, whereas a viva
                    // answer is a plain string field.
                    values.put("answer", question.optJSONObject("answer").optString("content"));
                    activity.database.updateAnswer(values);
                }
            }
            JSONArray vivaAnswers = json.optJSONArray("vivaAnswers");
            for (int i = 0; vivaAnswers != null && i < vivaAnswers.length(); i++) {
                JSONObject viva = vivaAnswers.optJSONObject(i);
                HashMap<String, String> values = new HashMap<>();
                values.put("viva_id", viva.optString("id"));
                values.put("question", viva.optString("question"));
                values.put("answer", viva.optString("answer"));
                activity.database.updateViva(values);
            }
            DeviceInfo deviceInfo = new DeviceInfo(activity);
            // Reached only when parsing got this far; a JSONException skips it, so the stored sync
            // date keeps its previous value.
            deviceInfo.prefs.edit().putString(deviceInfo.lastSyncKey, deviceInfo.getTodayDate()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the try, so a JSONException still closes the refresh dialog.
        activity.refreshDialog.dismiss();
    }
}
