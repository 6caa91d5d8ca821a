/*
 * Handles the viva answers reply for one subject. A device verification status of 3 or 4 closes
 * the progress views and shows the device-change dialog instead of saving anything. Otherwise the
 * answers are written to the owner's repository only when none are stored yet for the subject, and
 * then the list is refreshed, the dialog closed and VivaSolutionsActivity opened for the subject.
 * A JSON error refreshes the list and closes the dialog but opens nothing.
 */
package app.ui.papers;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.volley.Response;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.sylavex.study.resources.activities.VivaSolutionsActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.TokenBundle;

public class VivaAnswersResponseListener implements Response.Listener {
    public final FABProgressCircle progressCircle;
    public final SubjectListAdapter owner;
    public final TokenBundle subject;

    public VivaAnswersResponseListener(SubjectListAdapter owner, FABProgressCircle progressCircle, TokenBundle
            subject) {
        this.owner = owner;
        this.progressCircle = progressCircle;
        this.subject = subject;
    }

    @Override
    public void onResponse(Object result) {
        String response = (String) result;
        Log.v("respnse", response);
        try {
            JSONObject object = new JSONObject(response);
            JSONArray jsonArray = object.optJSONArray("vivaAnswers");
            JSONObject deviceObject = object.optJSONObject("device");
            // Stays 0 when the reply has no device object, which lets the answers through.
            int deviceStatus = 0;
            if (deviceObject != null) {
                // getJSONObject throws JSONException when device_verification is missing, which
                // leads to the catch, so no screen opens.
                JSONObject deviceVerification = deviceObject.getJSONObject("device_verification");
                if (deviceVerification != null) {
                    deviceStatus = deviceVerification.optInt("status");
                }
            }
            // statuses 3 and 4 block the download and the viva screen for this device
            if (deviceStatus == 3 || deviceStatus == 4) {
                this.progressCircle.hide();
                owner.progressDialog.dismiss();
                SubjectListAdapter.showDeviceChangeDialog(owner, deviceStatus);
                return;
            } else {
                // subjectId carries the subject id here, and subjectName the subject name.
                SQLiteOpenHelper openHelper = owner.repository;
                SQLiteDatabase db = openHelper.getWritableDatabase();
                // Counts the stored rows for the subject to decide whether to save the reply.
                Cursor cursor = db.query(true, "viva", new String[]{"viva_id"}, "subject_id=?",
                        new String[]{String.valueOf(subject.subjectId)}, null, null, null, null);
                int vivaCount = cursor.getCount();
                cursor.close();
                // Saving happens only for a subject with no stored rows. If 12 rows are already
                // present, the loop is skipped and the reply is discarded, so stored answers are
                // not replaced here. vivaAnswers must be present in this case.
                if (vivaCount == 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry must carry subject and user objects, because their fields are
                        // read without a null check.
                        JSONObject obj = jsonArray.optJSONObject(i);
                        HashMap<String, String> values = new HashMap<>();
                        values.put("viva_id", obj.optString("id"));
                        values.put("question", obj.optString("question"));
                        values.put("answer", obj.optString("answer"));
                        // created_at is stored under written_at, and is_published under
                        // viva_ques_is_published.
                        values.put("written_at", obj.optString("created_at"));
                        values.put("viva_ques_is_published", obj.optString("is_published"));
                        JSONObject subjectDetails = obj.optJSONObject("subject");
                        values.put("subject_id", subjectDetails.optString("id"));
                        values.put("product_id", subjectDetails.optString("product_id"));
                        JSONObject userDetails = obj.optJSONObject("user");
                        values.put("user_id", userDetails.optString("id"));
                        values.put("user_name", userDetails.optString("name"));
                        // One saveViva call is made per answer, each with the flat column map
                        // built above.
                        owner.repository.saveViva(values);
                    }
                }
            }

            // This is reached only when the device is not blocked.
            owner.notifyDataSetChanged();
            owner.progressDialog.dismiss();
            Intent intent = new Intent(owner.context, VivaSolutionsActivity.class);
            intent.putExtra("subject_id", subject.subjectId);
            intent.putExtra("subject_name", subject.subjectName);
            owner.context.startActivity(intent);
        } catch (JSONException e) {
            owner.notifyDataSetChanged();
            owner.progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
