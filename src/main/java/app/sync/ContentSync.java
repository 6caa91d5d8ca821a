/*
 * Copies a product's server JSON into the local SQLite tables and a few preference strings, and
 * sends bookmark changes to the server with a local fallback. saveProduct first deletes the
 * product's reviews, its subjects' question papers, its subjects and its product row, then inserts
 * fresh rows from the JSON, so saving the same product again replaces its rows rather than adding
 * to them. saveBookmark stores a new AppDatabase in the shared database field before any network
 * work. Being offline, an error response, an unreadable reply or a false saved flag each end in a
 * local database.saveBookmark call.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.internal.Preconditions;

import app.database.AppDatabase;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSync {
    public Context context;
    public SharedPreferences preferences;
    /**
     * Assigned only by saveBookmark; saveProduct uses its own parameter of the same name, not this
     * field.
     */
    public AppDatabase database;

    /**
     * Default shared preferences serve both as the place saveProduct writes display strings to and
     * as the source of the credentials that saveBookmark sends.
     */
    public ContentSync(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True only when an active network exists and is connected; with no active network the null
     * check gives false. It does not show whether the server itself can be reached.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * The deletes and inserts are not wrapped in a transaction, so an exception part way through
     * leaves the old rows deleted and only the rows inserted up to that point. A reply without a
     * "product" object makes json null, and the first optString call throws.
     */
    public void saveProduct(String prodResponse, AppDatabase database) throws JSONException {

        SharedPreferences.Editor editor = preferences.edit();

        JSONObject jsonObject = new JSONObject(prodResponse);
        JSONObject json = jsonObject.optJSONObject("product");

        String productId = json.optString("id");

        SQLiteDatabase db = database.getWritableDatabase();
        // Reviews are removed by product_id here and rebuilt from product_reviews further down.
        db.delete("reviews", "product_id=?", new String[]{productId});

        // Subject ids are gathered before the subjects delete below, so the question papers can
        // still be removed by subject_id.
        ArrayList<String> subIds = database.getSubjectIds(productId);

        for (int i = 0; i < subIds.size(); i++) {
            db.delete("question_papers", "subject_id=?", new String[]{subIds.get(i)});
        }

        db.delete("subjects", "product_id = ?", new String[]{productId});
        db.delete("products", "product_id = ?", new String[]{productId});

        // Collects the product columns while the JSON is walked; the row is written only at the
        // end, once show_buy_solutions and buy_url are known.
        HashMap<String, String> product = new HashMap<String, String>();

        product.put("product_id", json.optString("id"));
        product.put("institute_course_id", json.optString("institute_course_id"));
        product.put("term", json.optString("term"));
        // Price, sem_name, course_abbr and univ_abbr go to preferences rather than the products
        // table; each apply() saves the editor's pending edits.
        editor.putString("product_price", json.optString("price")).apply();
        product.put("term_title", json.optString("term_title"));
        // "Semester 3" becomes "Sem 3"; replace is case sensitive, so "semester 3" is stored
        // unchanged.
        String sem_name =  json.optString("term_title").replace("Semester","Sem");
        editor.putString("sem_name", sem_name).apply();
        product.put("image_url", json.optString("image_url"));
        product.put("syllabus_url", json.optString("syllabus_url"));
        product.put("qp_solved_count", json.optString("solved_question_papers_count"));
        product.put("viva_ans_count", json.optString("viva_answers_count"));
        product.put("solved_ans_txt", json.optString("solved_question_papers_count_text"));
        product.put("viva_ans_count_txt", json.optString("viva_answers_count_text"));
        product.put("review_count_text", json.optString("product_reviews_count_text"));
        product.put("ratings_count_text", json.optString("product_ratings_count_text"));

        // optJSONObject gives null for a missing institute_course or course, and the chained call
        // then throws a NullPointerException.
        product.put("course_name", json.optJSONObject("institute_course").optJSONObject("course").optString("name"));
        // optString gives "" for a missing abbreviation, and an empty one makes checkNotEmpty
        // throw; the course name is only the exception message, not a substitute value.
        String course_abbr = Preconditions.checkNotEmpty(json.optJSONObject("institute_course").optJSONObject("course").optString("abbreviation"),json.optJSONObject("institute_course").optJSONObject("course").optString("name"));
        editor.putString("course_abbr",course_abbr).apply();
        product.put("institute_abbr", json.optJSONObject("institute_course").optJSONObject("institute").optString("abbreviation"));
        editor.putString("univ_abbr", json.optJSONObject("institute_course").optJSONObject("institute").optString("abbreviation")).apply();


        JSONArray subjectArray = json.optJSONArray("subjects");

        // Becomes true if any question paper in any subject is solved; read later to decide
        // show_buy_solutions.
        boolean isSolved = false;

        for (int i = 0; i < subjectArray.length(); i++) {
            JSONObject subObj = subjectArray.optJSONObject(i);

            HashMap<String, String> subject = new HashMap<String, String>();
            subject.put("subject_id", subObj.optString("id"));
            subject.put("product_id", subObj.optString("product_id"));
            subject.put("subject_name", subObj.optString("name"));
            subject.put("exam_date", subObj.optString("exam_date"));
            subject.put("is_elective", subObj.optString("is_elective"));
            subject.put("is_solving_open", subObj.optString("is_solving_open"));
            subject.put("syllabus_scheme", subObj.optString("syllabus_scheme"));
            subject.put("current_syllabus_scheme", subObj.optString("current_syllabus_scheme"));
            subject.put("qp_solved_count", subObj.optString("solved_question_papers_count"));
            subject.put("viva_ans_count", subObj.optString("viva_answers_count"));

            boolean booksAvailable = subObj.optBoolean("books_available");
            subject.put("books_available", String.valueOf(booksAvailable));
            // Only the first subjects_books entry's count is used; when books_available is false
            // or absent, subjects_books is never read and the count is "0".
            if (booksAvailable) {
                subject.put("books_count", subObj.optJSONArray("subjects_books").getJSONObject(0).optString("count"));
            } else {
                subject.put("books_count", "0");
            }

            JSONArray qpArray = subObj.optJSONArray("question_papers");
            // qp_count counts the JSON entries, not rows actually stored, since
            // SQLiteDatabase.insert returns -1 on failure instead of throwing.
            subject.put("qp_count", String.valueOf(qpArray.length()));
            for (int j = 0; j < qpArray.length(); j++) {
                JSONObject qpObj = qpArray.optJSONObject(j);
                HashMap<String, String> questionPaper = new HashMap<String, String>();
                questionPaper.put("qp_id", qpObj.optString("id"));
                questionPaper.put("subject_id", qpObj.optString("subject_id"));
                questionPaper.put("qp_date", qpObj.optString("date"));
                questionPaper.put("qp_url", qpObj.optString("url"));
                questionPaper.put("qp_is_old", qpObj.optString("is_old"));
                questionPaper.put("qp_is_solved", qpObj.optString("is_solved"));

                // Default false, so a paper without is_solved never sets isSolved.
                if (qpObj.optBoolean("is_solved", false)) {
                    isSolved = true;
                }

                SQLiteDatabase questionPapersdb = database.getWritableDatabase();
                ContentValues qpValues = new ContentValues();
                qpValues.put("qp_id", questionPaper.get("qp_id"));
                qpValues.put("subject_id", questionPaper.get("subject_id"));
                qpValues.put("qp_date", questionPaper.get("qp_date"));
                qpValues.put("qp_url", questionPaper.get("qp_url"));
                qpValues.put("qp_is_old", questionPaper.get("qp_is_old"));
                qpValues.put("qp_is_solved", questionPaper.get("qp_is_solved"));
                // Because the old paper rows were deleted above, opened and progress values start
                // from "0" again after every save.
                qpValues.put("qp_is_opened", "0");
                qpValues.put("qp_ans_viewed_count", "0");
                qpValues.put("qp_solved_percent", "0");

                long newRowId = questionPapersdb.insert("question_papers", null, qpValues);
                // Runs right after the insert so that this paper's new row exists when its stats
                // are updated.
                database.updateQuestionPaperStats(questionPaper.get("qp_id"));
            }

            SQLiteDatabase subjectdb = database.getWritableDatabase();
            ContentValues subjectValues = new ContentValues();
            subjectValues.put("subject_id", subject.get("subject_id"));
            subjectValues.put("product_id", subject.get("product_id"));
            subjectValues.put("subject_name", subject.get("subject_name"));
            subjectValues.put("exam_date", subject.get("exam_date"));
            subjectValues.put("is_elective", subject.get("is_elective"));
            subjectValues.put("is_solving_open", subject.get("is_solving_open"));
            subjectValues.put("syllabus_scheme", subject.get("syllabus_scheme"));
            subjectValues.put("current_syllabus_scheme", subject.get("current_syllabus_scheme"));
            subjectValues.put("qp_solved_count", subject.get("qp_solved_count"));
            subjectValues.put("viva_ans_count", subject.get("viva_ans_count"));
            subjectValues.put("books_available", subject.get("books_available"));
            subjectValues.put("books_count", subject.get("books_count"));
            subjectValues.put("qp_count", subject.get("qp_count"));
            subjectValues.put("qp_opened_count", 0);
            subjectValues.put("subject_complete_percent", "0");
            subjectValues.put("viva_complete_percent", "0");

            // The subject row is inserted after all of its question papers.
            long newRowId = subjectdb.insert("subjects", null, subjectValues);

        }

        // Reads the same product object as json; status defaults to "0". Status "2" with at least
        // one solved paper gives "1", while status "2" with none solved, or any other status,
        // gives "0".
        if (jsonObject.optJSONObject("product").optString("status", "0").equals("2") && isSolved) {
            product.put("show_buy_solutions", "1");
        } else {
            product.put("show_buy_solutions", "0");
        }

        // getJSONObject and getString throw JSONException when a key is missing, unlike the opt
        // calls above.
        String institute_alias = json.getJSONObject("institute_course").getJSONObject("institute").getString("url_alias");
        String course_alias = json.getJSONObject("institute_course").getJSONObject("course").getString("url_alias");

        // Institute alias "abc", course alias "bsc" and id "42" give "abc-bsc-42".
        String buy_url = institute_alias + "-" + course_alias + "-" + json.getString("id");

        product.put("buy_url", buy_url);


        JSONArray reviewArray = json.optJSONArray("product_reviews");
        for (int i = 0; i < reviewArray.length(); i++) {
            JSONObject reviewObject = reviewArray.optJSONObject(i);
            HashMap<String, String> review = new HashMap<String, String>();
            review.put("review_id", reviewObject.optString("id"));
            review.put("product_id", reviewObject.optString("product_id"));
            review.put("review_rating", reviewObject.optString("rating"));
            review.put("review", reviewObject.optString("review"));
            review.put("review_timestamp", reviewObject.optString("created_at"));
            review.put("review_is_published", reviewObject.optString("is_published"));
            // A review without a "user" object makes userObject null and the next line throws.
            JSONObject userObject = reviewObject.optJSONObject("user");
            review.put("user_name", userObject.optString("name"));
            review.put("user_id", userObject.optString("id"));

            Log.d("Product_Review", reviewObject.optString("created_at"));

            SQLiteDatabase reviewsdb = database.getWritableDatabase();
            ContentValues reviewValues = new ContentValues();
            reviewValues.put("review_id", review.get("review_id"));
            reviewValues.put("product_id", review.get("product_id"));
            reviewValues.put("review_rating", review.get("review_rating"));
            reviewValues.put("review", review.get("review"));
            reviewValues.put("review_is_published", review.get("review_is_published"));
            reviewValues.put("user_id", review.get("user_id"));
            reviewValues.put("user_name", review.get("user_name"));
            reviewValues.put("review_timestamp", review.get("review_timestamp"));

            reviewsdb.insert("reviews", null, reviewValues);
        }

        // Written last, after the subjects and reviews, with every product column filled in.
        SQLiteDatabase productsdb = database.getWritableDatabase();
        ContentValues productValues = new ContentValues();
        productValues.put("product_id", product.get("product_id"));
        productValues.put("institute_course_id", product.get("institute_course_id"));
        productValues.put("course_name", product.get("course_name"));
        productValues.put("institute_abbr", product.get("institute_abbr"));
        productValues.put("term", product.get("term"));
        productValues.put("term_title", product.get("term_title"));
        productValues.put("image_url", product.get("image_url"));
        productValues.put("syllabus_url", product.get("syllabus_url"));
        productValues.put("qp_solved_count", product.get("qp_solved_count"));
        productValues.put("viva_ans_count", product.get("viva_ans_count"));
        productValues.put("solved_ans_txt", product.get("solved_ans_txt"));
        productValues.put("viva_ans_count_txt", product.get("viva_ans_count_txt"));
        productValues.put("review_count_text", product.get("review_count_text"));
        productValues.put("ratings_count_text", product.get("ratings_count_text"));
        productValues.put("show_buy_solutions", product.get("show_buy_solutions"));
        productValues.put("buy_url", product.get("buy_url"));


        long newRowId = productsdb.insert("products", null, productValues);

    }

    /**
     * Returns before the server replies; the local write happens in the callbacks unless the
     * device is offline. Each call replaces the database field with a new AppDatabase.
     */
    public void saveBookmark(final String questionId, final String note, final String bookmark) {
        database = new AppDatabase(context);

        // For example, bookmark "1" with note "hi & bye" gives "bookmark=1&note=hi%20%26%20bye".
        final String requestBody = "bookmark=" + bookmark + "" + "&note=" + Uri.encode(note);
        // Question id "57" gives the domain URL followed by "bookmarks/set-bookmark/57.json".
        String url = context.getString(R.string.domain_url) + "bookmarks/set-bookmark/" + questionId + ".json";

        Log.d("WebViewActivity", "url=" + url);

        if (isOnline()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener() {

                @Override
                public void onResponse(Object result) {

                    String response = (String) result;

                    Log.d("Extras", "response=" + response);

                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject bookmarkObject = json.optJSONObject("bookmark");
                        // A missing "saved" flag counts as false, so the bookmark is stored
                        // locally. A missing "bookmark" object throws inside the try, and the
                        // catch stores it locally too.
                        Boolean status = bookmarkObject.optBoolean("saved");

                        // False means the server did not keep the bookmark, so it is stored
                        // locally instead.
                        if (!status) {

                            Log.d("Extras", "status=false");

                            database.saveBookmark(questionId, note, bookmark);
                        } else {
                            // When the server confirms, local bookmark rows for this question are
                            // removed and then updateBookmark is called with the same values.
                            Log.d("Extras", "status=true");

                            SQLiteDatabase db = database.getWritableDatabase();

                            db.execSQL(
                                    "DELETE FROM bookmarks WHERE question_id LIKE ?", new Object[]{questionId});

                            database.updateBookmark(bookmark, note, questionId);
                        }
                    } catch (Exception e) {
                        database.saveBookmark(questionId, note, bookmark);
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP errors fall back to the local save, the same as a false
                    // saved flag.
                    Log.d("Extras", "error");

                    database.saveBookmark(questionId, note, bookmark);

                }
            }) {
                // getParams is not overridden, so this prebuilt form string, as UTF-8 bytes, is
                // the whole POST body. An UnsupportedEncodingException is logged and the method
                // returns null.
                @Override
                public byte[] getBody() {

                    byte[] body = null;
                    try {
                        Log.d("Extras", "requestBody=" + requestBody);
                        Log.d("Extras", "requestBody=" + requestBody.getBytes("utf-8"));

                        if (requestBody == null)
                            return null;
                        else
                            body = requestBody.getBytes("utf-8");

                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    }
                    return body;
                }

                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String>  params = new HashMap<String, String>();

                    // Credentials are the stored user_email and auth_key joined by a colon, for
                    // HTTP Basic authentication.
                    String creds = String.format("%s:%s", preferences.getString("user_email", ""), preferences.getString("auth_key", ""));
                    // NO_WRAP keeps the Base64 text on one line; a line break would split the
                    // header value.
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);

                    return params;
                }

            };


            // Goes to the application's shared request queue; the callbacks above run when the
            // reply arrives.
            SSRApplication.getInstance().addToRequestQueue(stringRequest);
        } else {
            // Offline: no request is made and the bookmark is saved locally at once.
            database.saveBookmark(questionId, note, bookmark);
        }
    }
}
