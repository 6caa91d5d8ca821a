/*
 * Binds a list of ArticleRecord papers to rows and handles downloading and opening them. Each view
 * holder sets up two click paths, the download button and the row itself, and both check the
 * network and the stored user_email before they send a Volley request through SSRApplication's
 * queue. A downloaded image goes to SaveImageTask, which writes it on a background thread and then
 * rebinds every row. Answer JSON is written through AppDatabase.insertAnswer, one question at a
 * time. onBindViewHolder builds the date label that also names the saved file, and recomputes each
 * paper's read percentage, writing it and the opened flags back to the question_papers and
 * subjects tables. A single ProgressDialog is shared by every download.
 */
package app.ui.papers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.DownloadQPResourcesActivity;
import com.sylavex.study.resources.activities.ImageViewActivity;
import com.sylavex.study.resources.activities.LoginActivity;
import com.sylavex.study.resources.activities.QuestionsListActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.AppDatabase;
import app.device.ArticleRecord;
import app.util.AppHelpers;

/**
 * Lists the papers of one subject. For paperType "qp" each paper is an image stored at <external
 * files dir>/.Sylavex/<subjectName>/<date label>. Any other type downloads its answers into the
 * database and opens the question list instead.
 */
public class QpListAdapter extends RecyclerView.Adapter {

    /**
     * Data store used for the answer inserts and answer counts, and for the direct SQL updates in
     * onBindViewHolder.
     */
    public AppDatabase store;
    public String subjectName;
    /**
     * Only the exact string "qp" selects image mode; any other value, including one that differs
     * only in case, takes the answers path.
     */
    public String paperType;
    public Context context;
    public List<ArticleRecord> papers;
    /**
     * Holds one flag per paper and is sized once from papers.size(). A flag is set true when a
     * download starts for that position.
     */
    public boolean[] checked;
    /**
     * Supplies user_email (empty means logged out) and auth_key for the request header, and
     * receives recent_qp_id when an answer paper is opened.
     */
    public SharedPreferences prefs;
    /**
     * The dialog is shared by all rows. It is shown before each download and dismissed on success,
     * on error, or when the adapter is detached.
     */
    public ProgressDialog progressDialog;

    /**
     * Keeps a reference to the given list rather than a copy, so later changes to it show through
     * getItemCount and binding, while checked keeps the length it had here.
     */
    public QpListAdapter(Context context, List<ArticleRecord> papers, String subjectName, String paperType, AppDatabase store, SharedPreferences prefs, ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        this.papers = papers;
        this.context = context;
        this.subjectName = subjectName;
        this.paperType = paperType;
        checked = new boolean[papers.size()];
        this.store = store;
        this.prefs = prefs;
    }

    /**
     * Holds one row's views and installs both click listeners once per holder. Because of this,
     * the listeners look up the paper by adapter position at click time instead of keeping the
     * position from binding.
     */
    public class QpViewHolder extends RecyclerView.ViewHolder {

        public ImageView dateImage;
        public TextView percentText;
        public TextView dateText;
        public TextView iconView;
        public ImageView openedTick;
        public RelativeLayout qpLayout;
        public FABProgressCircle downloadProgress;
        public FloatingActionButton downloadButton;

        public QpViewHolder(View itemView) {
            super(itemView);
            dateImage = itemView.findViewById(R.id.date_img_bg);
            dateText = itemView.findViewById(R.id.date_text);
            iconView = itemView.findViewById(R.id.icon_over_circle);
            openedTick = itemView.findViewById(R.id.qp_opened_tick);
            downloadProgress = itemView.findViewById(R.id.download_fab_anim);
            downloadButton = itemView.findViewById(R.id.download_fab);
            percentText = itemView.findViewById(R.id.questions_done_percent);

            // The icon text view draws glyphs from the font asset named by
            // R.string.font_fontawesome. The typeface is loaded from assets again for each new
            // holder.
            Typeface font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_fontawesome));
            iconView.setTypeface(font);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The device counts as online only when an active network exists and reports
                    // itself connected; a null NetworkInfo counts as offline.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetInfo != null && activeNetInfo.isConnected();

                    // Check Internet Connection
                    if (!isConnected) {
                        // This cast requires the adapter's context to be a
                        // DownloadQPResourcesActivity, whose root view hosts the snackbar; any
                        // other context throws ClassCastException here.
                        Snackbar.make(
                                ((DownloadQPResourcesActivity)context).findViewById(R.id.activity_download_qp_resources),
                                "No Internet Connection",
                                Snackbar.LENGTH_SHORT
                        ).show();
                        return;
                    }

                    // Check if user's logged in
                    if (prefs.getString("user_email", "").equals("")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("login", "yes");
                        context.startActivity(intent);
                        return;
                    }

                    progressDialog.setMessage("Downloading, please wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The position is read when the click happens, so it follows rows that have
                    // moved since binding.
                    ArticleRecord paper = getOuterAdapter().papers.get(getAdapterPosition());

                    // Disable Clicking while downloads are in progress
                    downloadButton.setEnabled(false);
                    // Disables both the button and the row until a listener re-enables them, so a
                    // second tap cannot start a parallel download of the same paper. qpLayout is
                    // assigned later in the constructor, but it is always set before any click can
                    // run.
                    qpLayout.setEnabled(false);
                    getOuterAdapter().checked[getAdapterPosition()] = true;

                    if (getOuterAdapter().paperType.equals("qp")) {
                        String imageUrl = paper.url;
                        // The stored URL names a PDF, and the image is fetched from the same path
                        // with .jpg and percent-encoded spaces. For example, "papers/cs 101.pdf"
                        // becomes "papers/cs%20101.jpg", which is appended to
                        // R.string.img_download_url.
                        imageUrl = imageUrl.replace(".pdf", ".jpg");
                        imageUrl = imageUrl.replace(" ", "%20");

                        // A maximum width and height of 0 keep the full decoded size, and
                        // ARGB_8888 stores four bytes per pixel.
                        ImageRequest request = new ImageRequest(
                                context.getString(R.string.img_download_url) + imageUrl,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        Bitmap bitmap = (Bitmap) response;

                                        // The file name is the row's current date label, the same
                                        // text that onBindViewHolder and the row click use to find
                                        // the file.
                                        new SaveImageTask(
                                                bitmap,
                                                dateText.getText().toString(),
                                                downloadProgress,
                                                qpLayout,
                                                getOuterAdapter().progressDialog
                                        ).execute();
                                        return;
                                    }
                                },
                                0,
                                0,
                                null,
                                Bitmap.Config.ARGB_8888,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On failure nothing is written, so the download button
                                        // stays visible for another attempt.
                                        downloadButton.setEnabled(true);
                                        qpLayout.setEnabled(true);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                        );
                        SSRApplication.getInstance().addToRequestQueue(request);
                    } else {

                        // For example, paper.id "42" requests
                        // <domain_url>questionPapers/downloadSolved.json?id=42.
                        String answersUrl = context.getString(R.string.domain_url)
                                + "questionPapers/downloadSolved.json?id=" + paper.id;

                        StringRequest request = new StringRequest(
                                Request.Method.GET,
                                answersUrl,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        String qpData = (String) response;
                                        try {
                                            // The response must hold questionPapers[0].questions.
                                            // If either is absent, the opt call returns null and
                                            // the next call throws NullPointerException, which the
                                            // JSONException catch does not handle. A question
                                            // without answer or answer.user stores them empty.
                                            JSONObject rootJson = new JSONObject(qpData);
                                            JSONArray qpJson = rootJson.optJSONArray("questionPapers");

                                            JSONObject qpObjectJson = qpJson.optJSONObject(0);
                                            // One map is reused for every question. Each put
                                            // overwrites the previous question's value for that
                                            // key before insertAnswer is called.
                                            HashMap<String, String> questionData = new HashMap<>();
                                            JSONArray questionArray = qpObjectJson.optJSONArray("questions");

                                            for (int j = 0; j < questionArray.length(); j++) {
                                                questionData.put("qp_id", qpObjectJson.optString("id"));
                                                questionData.put("subject_id", qpObjectJson.optString("subject_id"));
                                                JSONObject questionObject = questionArray.optJSONObject(j);
                                                questionData.put("question_id", questionObject.optString("id"));
                                                questionData.put("label", questionObject.optString("label"));
                                                questionData.put("question", questionObject.optString("question"));
                                                questionData.put("answer_id", questionObject.optString("answer_id"));
                                                questionData.put("module_id", questionObject.optString("module_id"));
                                                questionData.put("marks", questionObject.optString("marks"));
                                                JSONObject answerObject = questionObject.optJSONObject("answer");
                                                if (answerObject == null) {
                                                    answerObject = new JSONObject();
                                                }
                                                questionData.put("answer", answerObject.optString("content"));
                                                questionData.put("user_id", answerObject.optString("user_id"));
                                                JSONObject userObject = answerObject.optJSONObject("user");
                                                if (userObject == null) {
                                                    userObject = new JSONObject();
                                                }
                                                questionData.put("user_name", userObject.optString("name"));

                                                // A JSON null module comes back from optString as
                                                // the text "null". The removals matter because the
                                                // map is shared: without them, a question with no
                                                // module would keep the previous question's
                                                // module_label and module_name.
                                                if (!questionObject.optString("module").equals("null")) {
                                                    JSONObject moduleObject = questionObject.optJSONObject("module");
                                                    questionData.put("module_label", moduleObject.optString("label"));
                                                    questionData.put("module_name", moduleObject.optString("name"));
                                                } else {
                                                    questionData.remove("module_label");
                                                    questionData.remove("module_name");
                                                }

                                                // Called once per question, so n questions give n
                                                // inserts. An empty questions array inserts nothing
                                                // and only closes the dialog.
                                                getOuterAdapter().store.insertAnswer(questionData);
                                            }
                                            getOuterAdapter().progressDialog.dismiss();
                                            downloadButton.setEnabled(true);
                                            qpLayout.setEnabled(true);
                                        } catch (JSONException e) {
                                            // Only the JSONObject constructor can throw
                                            // JSONException here, because the opt methods never
                                            // do. This branch therefore runs before any insert,
                                            // when the body is not a JSON object.
                                            downloadButton.setEnabled(true);
                                            qpLayout.setEnabled(true);
                                            getOuterAdapter().progressDialog.dismiss();
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                },
                                new Response.ErrorListener(){
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        downloadButton.setEnabled(true);
                                        qpLayout.setEnabled(true);
                                        if (getOuterAdapter().progressDialog != null && getOuterAdapter().progressDialog.isShowing()) {
                                            getOuterAdapter().progressDialog.dismiss();
                                        }
                                        error.printStackTrace();
                                    }
                                }
                        ) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError
                            {
                                // Volley calls getHeaders when it performs the request, so the
                                // prefs are read at that point rather than when the request is
                                // built.
                                HashMap<String, String> headers = new HashMap<>();
                                // The credentials are "<user_email>:<auth_key>", with empty
                                // strings for missing prefs. They are passed to
                                // AppHelpers.putEncodedHeader together with Base64.NO_WRAP, a
                                // "Basic " builder and the header name Authorization. NO_WRAP
                                // keeps the encoded text free of line breaks.
                                String credentials = String.format("%s:%s", prefs.getString("user_email", ""), prefs.getString("auth_key", ""));
                                AppHelpers.putEncodedHeader(credentials, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), headers, "Authorization");
                                return headers;
                            }
                        };
                        SSRApplication.getInstance().addToRequestQueue(request);
                    }
                }
            });

            // The download listener above reads qpLayout only when clicked, which always happens
            // after this assignment, so the order within the constructor holds.
            qpLayout = itemView.findViewById(R.id.qp_layout);
            qpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArticleRecord paper = getOuterAdapter().papers.get(getAdapterPosition());

                    if (paperType.equals("qp")) {
                        // Uses the same path rule as onBindViewHolder. If a file exists under the
                        // date label, the image was saved and the row opens it in
                        // ImageViewActivity instead of downloading.
                        File qpFile = new File(
                                context.getExternalFilesDir(null)
                                        + "/.Sylavex/"
                                        + subjectName
                                        + "/" + dateText.getText()
                        );

                        if (qpFile.exists()) {
                            Intent intent = new Intent(context, ImageViewActivity.class);
                            intent.putExtra("file_path", qpFile.getAbsolutePath());
                            // The "subject_id" extra carries paper.subjectId, the same value matched
                            // against the subject_id column in onBindViewHolder.
                            intent.putExtra("subject_id", paper.subjectId);
                            intent.putExtra("subject_name", subjectName);
                            intent.putExtra("date", dateText.getText().toString());
                            // The position is the adapter position at click time.
                            intent.putExtra("position", getAdapterPosition());
                            context.startActivity(intent);
                        } else {
                            // When no saved file exists, tapping the row runs the same
                            // connectivity, login and image-download sequence as the download
                            // button.
                            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetInfo != null && activeNetInfo.isConnected();

                            if (!isConnected) {
                                Snackbar.make(
                                        ((DownloadQPResourcesActivity)context).findViewById(R.id.activity_download_qp_resources),
                                        "No Internet Connection",
                                        Snackbar.LENGTH_SHORT
                                ).show();
                                return;
                            }

                            if (prefs.getString("user_email", "").equals("")) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("login", "yes");
                                context.startActivity(intent);
                            } else {
                                progressDialog.setMessage("Downloading, Please wait...");
                                progressDialog.setCancelable(false);
                                progressDialog.setIndeterminate(false);
                                progressDialog.show();

                                File downloadedFile = new File(
                                        context.getExternalFilesDir(null)
                                                + "/.Sylavex/"
                                                + subjectName
                                                + "/" + dateText.getText()
                                );

                                if (downloadedFile.exists()) {
                                    return;
                                }

                                downloadButton.setEnabled(false);
                                qpLayout.setEnabled(false);
                                getOuterAdapter().checked[getAdapterPosition()] = true;

                                String imageUrl = paper.url;
                                imageUrl = imageUrl.replace(".pdf", ".jpg");
                                imageUrl = imageUrl.replace(" ", "%20");

                                ImageRequest request = new ImageRequest(
                                        context.getString(R.string.img_download_url) + imageUrl,
                                        new Response.Listener() {
                                            @Override
                                            public void onResponse(Object response) {
                                                Bitmap bitmap = (Bitmap) response;
                                                new SaveImageTask(bitmap, dateText.getText().toString(), downloadProgress, qpLayout, getOuterAdapter().progressDialog).execute();
                                                return;
                                            }
                                        },
                                        0,
                                        0,
                                        null,
                                        Bitmap.Config.ARGB_8888,
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                downloadButton.setEnabled(true);
                                                qpLayout.setEnabled(true);
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }
                                );
                                SSRApplication.getInstance().addToRequestQueue(request);
                            }
                        }
                    } else {
                        // Answer papers involve no file. The row opens the question list by paper
                        // id with type "qp", then records that id as recent_qp_id.
                        Intent intent = new Intent(context, QuestionsListActivity.class);
                        intent.putExtra("qp_id", paper.id);
                        intent.putExtra("subject_name", subjectName);
                        intent.putExtra("date", dateText.getText());
                        intent.putExtra("type", "qp");
                        intent.putExtra("recentCard", "subscribed");
                        context.startActivity(intent);
                        prefs.edit().putString("recent_qp_id", paper.id).apply();
                    }
                    return;
                }
            });
        }

        /**
         * Gives the anonymous listeners a name for the enclosing adapter instance, the same object
         * their unqualified field reads resolve to.
         */
        final QpListAdapter getOuterAdapter()
        {
            return QpListAdapter.this;
        }
    }

    @Override
    public int getItemCount() {
        return papers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = AppHelpers.inflate(parent, R.layout.qp_list, parent, false);
        QpViewHolder holder = new QpViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only creates QpViewHolder.
        QpViewHolder holder = (QpViewHolder) viewHolder;

        ArticleRecord paper = papers.get(position);
        try {
            // For example, "2019-05-01T10:00:00+0530" formats as "May 2019" in an English default
            // locale, or "May 2019 (old)" when isOld is the string "true". The label also serves
            // as the saved file name, so the default locale affects which file is looked up.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(paper.date);
            String simpleDate = new SimpleDateFormat("MMM yyyy").format(date);
            if (papers.get(position).isOld.equals("true")) {
                holder.dateText.setText(simpleDate + " (old)");
            } else {
                holder.dateText.setText(simpleDate);
            }

            // Check if files are already downloaded
            if (paperType.equals("qp")) {
                holder.percentText.setVisibility(View.GONE);

                // The file is located by subject folder and displayed label, so papers whose
                // labels match share one file.
                File file = new File(
                        context.getExternalFilesDir(null)
                                + "/.Sylavex/"
                                + subjectName
                                + "/" + holder.dateText.getText()
                );
                // The button shows only for image papers with no saved file; answer papers never
                // show it.
                if (file.exists()) {
                    holder.downloadButton.hide();
                } else {
                    holder.downloadButton.show();
                }
            } else {
                holder.downloadButton.hide();
            }

            // Set the date background drawable
            TextDrawable.Builder builder = (TextDrawable.Builder) TextDrawable.builder();
            builder.useFont(Typeface.createFromAsset(context.getAssets(), "fonts/Merriweather-Regular.ttf"));
            builder.textColor(Color.BLACK);

            // Draws a filled circle in R.color.colorAccent with no text into dateImage.
            TextDrawable drawable = builder.buildRound("", ContextCompat.getColor(context, R.color.colorAccent));
            holder.dateImage.setImageDrawable(drawable);

        } catch (ParseException e) {
            // A date that fails to parse skips the label, the button state and the drawable, but
            // the read percentage below is still computed.
            e.printStackTrace();
        }

        // Set the percent done text
        float doneCount = Float.parseFloat(papers.get(position).answersViewedCount);
        float totalCount = store.countAnswersInPaper(papers.get(position).id);
        float donePercent = (doneCount / totalCount) * 100;

        // Runs on every bind, so scrolling rewrites qp_solved_percent for each row shown. In
        // SQLite, LIKE with no % or _ in the value matches as equality that ignores ASCII case.
        store.getWritableDatabase().execSQL(
                "UPDATE question_papers SET qp_solved_percent = ? WHERE qp_id LIKE ?",
                new Object[]{(int) donePercent, papers.get(position).id}
        );

        // This is an exact float comparison: only doneCount equal to totalCount gives 100, for
        // example 5 of 5 gives exactly 100.0.
        if (donePercent == 100) {
            holder.openedTick.setVisibility(View.VISIBLE);
            // paper.subjectId is matched against the subject_id column and paper.date against qp_date.
            store.getWritableDatabase().execSQL(
                    "UPDATE question_papers SET qp_is_opened = '1'"
                            + " WHERE subject_id LIKE ?"
                            + " AND qp_id LIKE ?"
                            + " AND qp_date LIKE ?",
                    new Object[]{paper.subjectId, paper.id, paper.date}
            );

            // Recounts the subject's opened papers from scratch rather than incrementing, so
            // repeated binds of a finished paper leave qp_opened_count unchanged.
            SQLiteDatabase db = store.getWritableDatabase();
            Cursor countCursor = db.rawQuery(
                    "SELECT * FROM question_papers WHERE subject_id LIKE ?",
                    new String[]{String.valueOf(paper.subjectId)}
            );
            // With no matching rows, moveToFirst fails and isAfterLast is true, so the loop never
            // runs and count stays 0.
            countCursor.moveToFirst();
            int count = 0;
            while (!countCursor.isAfterLast()) {
                // A row counts only when AppHelpers.columnEquals accepts both the subject_id check
                // and the qp_is_opened check.
                if (AppHelpers.columnEquals(countCursor, "subject_id", paper.subjectId)
                        && AppHelpers.columnEquals(countCursor, "qp_is_opened", "1")) {
                    count++;
                }
                countCursor.moveToNext();
            }
            countCursor.close();
            db.execSQL("UPDATE subjects SET qp_opened_count = ? WHERE subject_id LIKE ?", new Object[]{count, paper.subjectId});

        }

        // The int cast truncates, so 2 of 3 gives 66.67 and shows "66% read".
        holder.percentText.setText((int) donePercent + "% read");
    }

    /**
     * Writes one downloaded bitmap under the subject folder on a background thread. Then, on the
     * main thread, it closes the dialog, rebinds every row so the download button hides for the
     * new file, and re-enables the row.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public String fileName;
        public Bitmap bitmap;
        public ProgressDialog progress;
        public RelativeLayout layout;

        public SaveImageTask(Bitmap bitmap, String fileName, FABProgressCircle fabProgress, RelativeLayout layout, ProgressDialog progress) {
            super();
            this.bitmap = bitmap;
            this.fileName = fileName;
            this.layout = layout;
            this.progress = progress;
        }

        @Override
        public Void doInBackground(Void... params) {
            // mkdirs creates both .Sylavex and the subject folder in one call when either is
            // missing.
            File file = new File(
                    context.getExternalFilesDir(null)
                            + "/.Sylavex/" + subjectName
            );
            if (!file.exists()) {
                file.mkdirs();
            }

            File imageFile = new File(
                    context.getExternalFilesDir(null)
                            + "/.Sylavex/" + subjectName
                            + "/" + fileName
            );
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value 100 is ignored. The file keeps the
                // date-label name with no extension even though it holds PNG data.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                // A failed open or write is only logged; onPostExecute still runs and re-enables
                // the row.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if(progress != null && progress.isShowing()){
                progress.dismiss();
            }
            // Rebinding every row recomputes each row's percentage and SQL updates, not just the
            // row that was downloaded.
            QpListAdapter.this.notifyDataSetChanged();
            layout.setEnabled(true);

        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Closes the shared dialog when the list drops the adapter, so it is not left on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
