/*
 * Handles the question-paper download response for one subject. It parses the JSON and reads a
 * device verification status. If the status is neither 3 nor 4, it fills the local answers table
 * with one row per question, but only when the subject has no stored rows yet, and then asks the
 * owner to fetch frequent questions. Status 3 or 4 clears the progress UI and passes the status to
 * the owner's device change dialog. Malformed JSON clears the progress UI and shows a
 * couldnt_download snackbar.
 */
package app.ui.papers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.TokenBundle;

public class QuestionPapersSyncListener implements Response.Listener {

    public final SubjectListAdapter owner;
    public final FABProgressCircle progressCircle;
    public final TokenBundle subject;

    public QuestionPapersSyncListener(SubjectListAdapter owner, FABProgressCircle progressCircle, TokenBundle subject) {
        this.owner = owner;
        this.progressCircle = progressCircle;
        this.subject = subject;
    }

    @Override
    public void onResponse(Object response) {
        // The cast holds because a StringRequest delivers its response as a String.
        String apiResponse = (String) response;
        try {
            JSONObject jsonResponse = new JSONObject(apiResponse);
            JSONArray questionPapersArray = jsonResponse.optJSONArray("questionPapers");
            JSONObject deviceVerification;
            // status stays 0 when the response has no device object, and 0 falls through to the
            // download branch.
            int status = 0;
            JSONObject device = jsonResponse.optJSONObject("device");
            if (device != null) {
                // getJSONObject throws when device exists but lacks device_verification, which
                // sends control to the JSONException catch, so the null check below never sees
                // null.
                deviceVerification = device.getJSONObject("device_verification");
                if (deviceVerification != null) {
                    status = deviceVerification.optInt("status");
                }
            }
            // Only 3 and 4 block storing; any other value, including the default 0, proceeds.
            if (status != 3 && status != 4) {
                Cursor cursor;
                SQLiteDatabase answersDatabase = this.owner.repository.getWritableDatabase();
                // subjectId is joined into the selection unquoted as the subject id. Only the
                // row count of this distinct query is used.
                cursor = answersDatabase.query(true, "answers", new String[]{"qp_id"}, "subject_id=" + this.subject.subjectId, null, null, null, null, null);
                // When the count is not zero, the method does nothing further: no insert, no
                // frequent-question download, and the progress dialog and circle are left as they
                // are.
                int rows = cursor.getCount();
                cursor.close();

//                        insert Question Papers List into database if no papers are stored
                if (rows == 0) {
                    for (int i = 0; i < questionPapersArray.length(); i++) {

                        JSONObject questionJSON = questionPapersArray.optJSONObject(i);

                        // One map is reused for every question of a paper and each key is
                        // overwritten per question. That is why the module keys are removed for a
                        // question without a module, so they do not carry over from the previous
                        // question.
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("qp_id", questionJSON.optString("id"));
                        values.put("subject_id", questionJSON.optString("subject_id"));

                        JSONArray questionsArray = questionJSON.optJSONArray("questions");
                        for (int j = 0; j < questionsArray.length(); j++) {
                            JSONObject questionOBJ = questionsArray.optJSONObject(j);
                            values.put("question_id", questionOBJ.optString("id"));
                            values.put("label", questionOBJ.optString("label"));
                            values.put("question", questionOBJ.optString("question"));
                            values.put("answer_id", questionOBJ.optString("answer_id"));
                            values.put("module_id", questionOBJ.optString("module_id"));
                            values.put("marks", questionOBJ.optString("marks"));
                            // A missing answer or user object is replaced by an empty JSONObject,
                            // so optString yields empty values instead of dereferencing null.
                            JSONObject answerOBJ = questionOBJ.optJSONObject("answer");
                            if (answerOBJ == null) {
                                answerOBJ = new JSONObject();
                            }
                            values.put("answer", answerOBJ.optString("content"));
                            values.put("user_id", answerOBJ.optString("user_id"));
                            JSONObject answerUserOBJ = answerOBJ.optJSONObject("user");
                            if (answerUserOBJ == null) {
                                answerUserOBJ = new JSONObject();
                            }
                            values.put("user_name", answerUserOBJ.optString("name"));
                            // A JSON null module reads as the string "null" through optString, so
                            // module fields are only set when a module is present, and cleared
                            // otherwise.
                            if (!questionOBJ.optString("module").equals("null")) {
                                JSONObject moduleOBJ = questionOBJ.optJSONObject("module");
                                values.put("module_label", moduleOBJ.optString("label"));
                                values.put("module_name", moduleOBJ.optString("name"));
                            } else {
                                values.remove("module_label");
                                values.remove("module_name");
                            }

                            this.owner.repository.insertAnswer(values);
                        }
                    }
                    // Runs only after a fresh insert, because it sits inside the rows == 0 branch.
                    this.owner.downloadFrequentQuestions(this.subject.subjectId);
                }
            } else {
                // The progress circle and dialog are cleared before the device change dialog
                // opens.
                progressCircle.hide();
                this.owner.progressDialog.dismiss();
                SubjectListAdapter.showDeviceChangeDialog(this.owner, status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressCircle.hide();
            this.owner.progressDialog.dismiss();
            Snackbar.make(((MainActivity) this.owner.context).findViewById(R.id.activity_main_root), this.owner.context.getString(R.string.couldnt_download), Snackbar.LENGTH_LONG).show();
        }
    }
}
