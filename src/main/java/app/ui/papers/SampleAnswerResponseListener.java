/*
 * Parses the sample question paper response and stores one sample answer row per question under
 * the product id captured at request time. Each row combines paper fields (id, subject id, and the
 * month of the paper date) with course, institute and term details read from the nested subject
 * object. For each question, it also asks the screen to download that question's sample answer,
 * passing the index and the last index. Any exception hides the progress dialog and shows a
 * failure snackbar.
 */
package app.ui.papers;

import android.util.Log;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleAnswerResponseListener implements Response.Listener {

    public final ProductAdapter screen;
    public final String productId;

    public SampleAnswerResponseListener(ProductAdapter screen, String productId) {
        this.screen = screen;
        this.productId = productId;
    }

    @Override
    public void onResponse(Object response) {
        String apiResponse = (String) response;
        Log.d("Sample answers", "response=" + apiResponse);
        try {

            JSONObject responseJson = new JSONObject(apiResponse);
            // optJSONObject returns null for a missing key. Any missing level in this chain throws
            // a NullPointerException, and the outer catch hides the dialog and says so.
            JSONObject questionPaper = responseJson.optJSONObject("questionPaper");

            JSONObject subjectJSON = questionPaper.optJSONObject("subject");
            // screen.subjectName is set to the subject name, which later fills
            // subject_name. This listener's own productId keeps the id used for saving.
            this.screen.subjectName = subjectJSON.optString("name");
            JSONObject productJSON = subjectJSON.optJSONObject("product");
            String termTitle = productJSON.optString("term_title");
            JSONObject instituteCourseJSON = productJSON.optJSONObject("institute_course");
            JSONObject courseJSON = instituteCourseJSON.optJSONObject("course");
            String courseName = courseJSON.optString("name");
            JSONObject instituteJSON = instituteCourseJSON.optJSONObject("institute");
            String instituteName = instituteJSON.optString("abbreviation");
            String date = questionPaper.optString("date");

            String month = "";
            try {
                // A parse failure is caught here alone, leaving month empty so the questions are
                // still stored. A parsed date is rewritten as short month name and four-digit year
                // in the default locale.
                Date current_date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(date);
                month = new SimpleDateFormat("MMM yyyy").format(current_date);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Sample answer", "catch 1");
            }
            JSONArray questionArray = questionPaper.optJSONArray("questions");
            // answersNumber - 1 is the last index, passed alongside j; with 4 questions the calls
            // get j from 0 to 3 and 3 as the last index.
            int answersNumber = questionArray.length();
            Log.d("Sample Answer", "questionArray length=" + questionArray.length());

            // With no questions the loop below makes no download calls, so the dialog is hidden
            // here instead.
            if (questionArray.length() == 0) {
                this.screen.progressDialog.hide();
                Snackbar.make(((MainActivity) this.screen.context).findViewById(R.id.activity_main_root), "No sample questions available", Snackbar.LENGTH_SHORT).show();
            }
            for (int j = 0; j < questionArray.length(); j++) {
                // getJSONObject throws for an element that is not an object, and the outer catch
                // turns that into the failure snackbar.
                JSONObject question = questionArray.getJSONObject(j);

                HashMap<String, String> values = new HashMap<String, String>();
                values.put("subject_id", questionPaper.optString("subject_id"));
                values.put("qp_date", month);
                values.put("qp_id", questionPaper.optString("id"));
                values.put("product_id", productId);
                values.put("question_id", question.optString("id"));
                this.screen.downloadSampleAnswers(question.optString("id"), productId, j, answersNumber - 1);
                values.put("label", question.optString("label"));
                values.put("question", question.optString("question"));
                Log.d("Sample answer", "question id=" + question.optString("id") + " question=" + question.optString("question"));
                values.put("answer_id", question.optString("answer_id"));
                values.put("marks", question.optString("marks"));
                // subject_name comes from the screen field set above, so it is the same for every
                // row of this response.
                values.put("subject_name", this.screen.subjectName);
                values.put("institute_abbr", instituteName);
                values.put("course_name", courseName);
                values.put("term_title", termTitle);
                this.screen.answerStore.insertSampleAnswer(values);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Sample answer", "catch 2");
            this.screen.progressDialog.hide();
            Snackbar.make(((MainActivity) this.screen.context).findViewById(R.id.activity_main_root), "Couldn't download Sample E-Book", Snackbar.LENGTH_SHORT).show();
        }
    }

}
