/*
 * Backs a RecyclerView of subjects whose row content and tap actions depend on listType: "qp"
 * question-paper images, "module" syllabus modules, "books", "viva" answers, and any other value
 * as solved answers. onBindViewHolder works out each row's status from the repository or from the
 * files in the subject's image folder. A row tap or the download button (DownloadClickListener)
 * either opens a detail activity or starts downloads. Downloads are Volley requests with HTTP
 * Basic credentials taken from the shared preferences, and their listeners write to the repository
 * and close the adapter's single shared progress dialog. The selected subject and position,
 * downloadIndex and monthLabel are public fields that these helpers and listeners read and write.
 */
package app.ui.papers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.BooksActivity;
import com.sylavex.study.resources.activities.DownloadQPActivity;
import com.sylavex.study.resources.activities.DownloadQPResourcesActivity;
import com.sylavex.study.resources.activities.ModuleWiseStudyActivity;
import com.sylavex.study.resources.activities.RequestPermission;
import com.sylavex.study.resources.activities.VivaSolutionsActivity;

import app.database.AppDatabase;
import app.device.DeviceInfo;
import app.device.TokenBundle;
import app.util.AppHelpers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Public vars
    public List<TokenBundle> subjects;
    /**
     * Compared with equals throughout, so it must not be null; the constructor replaces the ""
     * default with its list argument.
     */
    public String listType = "";
    /**
     * Set by DownloadClickListener before it queues any request; null until the first
     * download-button tap.
     */
    public TokenBundle selectedSubject;
    public AppDatabase repository;
    public SharedPreferences prefs;
    public Context context;
    /**
     * One dialog shared by every download path; it is not cancelable, so each success and error
     * path has to dismiss or hide it.
     */
    public ProgressDialog progressDialog;
    /**
     * Loop counter shared with DownloadClickListener; after a qp download loop it equals the
     * number of papers in the list.
     */
    public int downloadIndex = 0;
    /**
     * Row of the last tapped subject; downloadFrequentQuestions and downloadImportantBookmarks
     * look the subject up by this index, so it must be set before they run.
     */
    public int selectedPosition;
    /**
     * Month-and-year label of the paper being processed, used as its image file name; it keeps the
     * previous value when a date fails to parse.
     */
    public String monthLabel = "";
    /**
     * Holds the most recent image request queued by the existing-folder branch of the download
     * loop.
     */
    public ImageRequest imageRequest;

    /**
     * Finds the row views once and installs the download-button and row-tap listeners; both read
     * getAdapterPosition() when clicked, so they stay correct after the holder is recycled to
     * another row.
     */
    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        // Public vars
        public TextView iconView, subjectNameView, solvedCountView, readPercentView, moduleNameView, downloadCountView;
        public ImageView initialImageView;
        public FABProgressCircle downloadProgress;
        public RelativeLayout subjectLayout;
        public FloatingActionButton downloadFab;

        public SubjectViewHolder(View itemView) {
            super(itemView);

            downloadCountView = (TextView) itemView.findViewById(R.id.download_count);
            initialImageView = (ImageView) itemView.findViewById(R.id.initial_img);
            subjectNameView = (TextView) itemView.findViewById(R.id.subject_name);
            solvedCountView = (TextView) itemView.findViewById(R.id.solved_count);
            moduleNameView = (TextView) itemView.findViewById(R.id.subject_name_module);
            iconView = (TextView) itemView.findViewById(R.id.page_img);
            readPercentView = (TextView) itemView.findViewById(R.id.subject_read_percent);
            downloadProgress = (FABProgressCircle) itemView.findViewById(R.id.download_fab_anim1);
            subjectLayout = (RelativeLayout) itemView.findViewById(R.id.subjects_layout);
            downloadFab = (FloatingActionButton) itemView.findViewById(R.id.download_fab);
            // Only the holder is kept by the listener; it reaches this adapter through
            // outerAdapter() when clicked.
            downloadFab.setOnClickListener(new DownloadClickListener(this, SubjectListAdapter.this));

            // Row tap; for module lists onBindViewHolder replaces this listener with
            // OpenSubjectListener on every bind.
            subjectLayout.setOnClickListener(
                new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TokenBundle subject = subjects.get(getAdapterPosition());
                    selectedPosition = getAdapterPosition();
                    // qp rows open the paper screen only after the storage check; when permission
                    // is missing, the tap only launches the permission request.
                    if (listType.equals("qp")) {
                        if (checkStoragePermission(SubjectListAdapter.this)) {
                            Intent intent = new Intent(context, DownloadQPResourcesActivity.class);
                            intent.putExtra("subject_id", subject.subjectId);
                            intent.putExtra("subject_name", subject.subjectName);
                            intent.putExtra("type", "qp");
                            context.startActivity(intent);
                        }
                    } else if (listType.equals("module")) {
                        String subjectName = subject.subjectName;
                        String subjectID = subject.subjectId;
                        Log.v("i0", "clicked");
                        ProgressDialog progress = new ProgressDialog(context);
                        progress.setTitle("Loading");
                        progress.setMessage("Loading the syllabus");
                        progress.show();
                        Intent intent = new Intent(context, ModuleWiseStudyActivity.class);
                        intent.putExtra("subject_name", subjectName);
                        intent.putExtra("subject_id", subjectID);
                        context.startActivity(intent);
                        progress.cancel();
                    } else if (listType.equals("books")) {
                        Intent intent = new Intent(context, BooksActivity.class);
                        intent.putExtra("subject_id", subject.subjectId);
                        intent.putExtra("subject_name", subject.subjectName);
                        context.startActivity(intent);
                    } else if (listType.equals("viva")) {
                        // Viva answers already in the repository open directly; otherwise they are
                        // downloaded, which needs a connected network.
                        if (repository.hasVivaForSubject(subject.subjectId)) {
                            Intent i = new Intent(context, VivaSolutionsActivity.class);
                            i.putExtra("subject_id", subject.subjectId);
                            i.putExtra("subject_name", subject.subjectName);
                            context.startActivity(i);
                        } else {
                            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                            boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                            if (isNetworkAvailable) {
                                downloadVivaAnswers(SubjectListAdapter.this, subject, downloadProgress);
                            } else {
                                Toast.makeText(context, context.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Every other list type counts as answers: the screen opens only when the
                        // stored paper count equals subject.count, e.g. 4 stored of "5" starts a
                        // download instead; a non-numeric count throws NumberFormatException.
                        if (repository.countQuestionPapers(subject.subjectId) == Integer.parseInt(subject.count)) {
                            Intent i = new Intent(context, DownloadQPActivity.class);
                            i.putExtra("subject_id", subject.subjectId);
                            i.putExtra("subject_name", subject.subjectName);
                            i.putExtra("type", "ans");
                            context.startActivity(i);
                        } else {
                            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                            boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                            if (isNetworkAvailable) {
                                downloadSolvedQuestions(SubjectListAdapter.this, subject, downloadProgress);
                                // The modules request is queued next to the answers download;
                                // neither waits for the other.
                                fetchModules(subject.subjectId);
                            } else {
                                Toast.makeText(context, context.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            );
        }

        /**
         * Lets the top-level listener classes reach the adapter that owns this holder.
         */
        final SubjectListAdapter outerAdapter() {
            return SubjectListAdapter.this;
        }
    }

    public SubjectListAdapter(Context context, List<TokenBundle> subjects, AppDatabase repository, SharedPreferences prefs, String list) {
        super();
        this.subjects = subjects;
        this.context = context;
        this.repository = repository;
        this.prefs = prefs;
        this.listType = list;

        // The dialog is created once and reused by every download; because it is not cancelable,
        // the back button cannot close it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading, please wait..");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
    }

    @Override
    public int getItemCount() {
        // subjects must be non-null before the first layout; setSubjects replaces it later.
        return this.subjects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only SubjectViewHolder instances.
        final SubjectViewHolder viewHolder = (SubjectViewHolder) holder;
        final TokenBundle subject = subjects.get(position);
        viewHolder.subjectNameView.setText(subject.subjectName);

        if (listType.equals("qp")) {
            Log.v("i0", "type qp");

            // A recycled holder may come from an "All downloaded" row, which hid these.
            viewHolder.downloadFab.show();
            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
            // Rows with a paper count of 0 show no download-status text.
            if (Integer.parseInt(subject.count) > 0) {
                viewHolder.solvedCountView.setText(" " + subject.count + " question papers");
                viewHolder.iconView.setText(context.getString(R.string.fa_file_text_o));
                // Counts the entries in the subject's image folder under the external files
                // directory, the same folder DownloadClickListener fills with one image per paper.
                File file = new File(context.getExternalFilesDir(null) + "/.Sylavex/" + subject.subjectName);
                Log.v("fab_path", "  " + subject.subjectName);
                boolean doesExist = file.exists();
                Log.v("fab_path", "exists: " + String.valueOf(doesExist));
                if (file.exists()) {
                    if (file.isDirectory()) {
                        Log.v("fab_path", file.getAbsolutePath());
                        // file.list() counts every entry in the folder; a match with
                        // subject.count, e.g. 6 files for "6", switches the row to "All
                        // downloaded" and hides the button and spinner.
                        String[] filesList = file.list();
                        if (filesList.length == Integer.parseInt(subject.count)) {
                            Log.v("fab", subject.subjectName + "equal");
                            viewHolder.downloadFab.hide();
                            viewHolder.downloadProgress.setVisibility(View.GONE);
                            viewHolder.downloadCountView.setVisibility(View.VISIBLE);
                            viewHolder.downloadCountView.setText(" All downloaded");
                            viewHolder.solvedCountView.setVisibility(View.GONE);
                        } else {
                            // Fewer or more files than the count end up here, e.g. 3 files for "8"
                            // shows " 3 of 8 papers downloaded."; the 0 case also clears the
                            // paper-count text.
                            if (filesList.length == 0) {
                                viewHolder.downloadCountView.setVisibility(View.VISIBLE);
                                viewHolder.downloadCountView.setText(" 0 of " + String.valueOf(subject.count) + " papers downloaded.");
                                viewHolder.solvedCountView.setText("");
                                viewHolder.solvedCountView.setVisibility(View.GONE);
                            } else if (filesList.length == 1) {
                                viewHolder.downloadCountView.setVisibility(View.VISIBLE);
                                viewHolder.downloadCountView.setText(" 1 of " + String.valueOf(subject.count) + " papers downloaded.");
                                viewHolder.solvedCountView.setVisibility(View.GONE);
                            } else {
                                viewHolder.downloadCountView.setVisibility(View.VISIBLE);
                                viewHolder.downloadCountView.setText(" " + String.valueOf(filesList.length) + " of " + String.valueOf(subject.count) + " papers downloaded.");
                                viewHolder.solvedCountView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // No folder yet is shown the same way as an empty folder.
                    viewHolder.downloadCountView.setVisibility(View.VISIBLE);
                    viewHolder.downloadCountView.setText(" 0 of " + String.valueOf(subject.count) + " papers downloaded.");
                    viewHolder.solvedCountView.setText("");
                    viewHolder.solvedCountView.setVisibility(View.GONE);
                }
            } else {
                // A count of 0 hides only the status text; the button and spinner shown above stay
                // visible.
                viewHolder.downloadCountView.setVisibility(View.GONE);
            }

        } else if (listType.equals("module")) {
            Log.v("i0", "type module");
            // Module rows show only the module name and an icon; every download-related view is
            // hidden.
            viewHolder.downloadProgress.setVisibility(View.GONE);
            Log.v("fab", subject.subjectName + "module equals");
            viewHolder.downloadFab.setVisibility(View.GONE);
            viewHolder.downloadCountView.setVisibility(View.GONE);
            viewHolder.initialImageView.setVisibility(View.GONE);
            viewHolder.subjectNameView.setVisibility(View.GONE);
            viewHolder.moduleNameView.setVisibility(View.VISIBLE);
            viewHolder.moduleNameView.setText(subject.subjectName);
            viewHolder.solvedCountView.setVisibility(View.GONE);
            // The icon text is a glyph from an icon font loaded from assets, with the path taken
            // from a string resource.
            Typeface fontFamily = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_fontawesome));

            viewHolder.iconView.setTypeface(fontFamily);
            viewHolder.iconView.setText(context.getResources().getString(R.string.fa_archive));
            final String subjectName = subject.subjectName;
            final String subjectID = subject.subjectId;
            // Replaces the row-tap listener installed in the holder constructor, so module taps go
            // to OpenSubjectListener with this row's name and id.
            viewHolder.subjectLayout.setOnClickListener(new OpenSubjectListener(this, subjectName, subjectID));
        } else {
            if(listType.equals("viva")) {
                viewHolder.downloadCountView.setVisibility(View.GONE);
                Log.d("SubjectListAdapter", "viva");
                viewHolder.solvedCountView.setVisibility(View.VISIBLE);
                viewHolder.solvedCountView.setText(subject.count + " viva questions available.");
                viewHolder.iconView.setText("\uF08D");
                viewHolder.iconView.setTextSize(26);
                // The read percent shows only when viva answers are stored and the percent string
                // is not "0"; stored answers also hide the download button, while missing ones
                // show it.
                if (repository.hasVivaForSubject(subject.subjectId)) {
                    Log.d("SubjectListAdapter", "viva %=" + repository.updateVivaCompletePercent(subject.subjectId));
                    if (!repository.updateVivaCompletePercent(subject.subjectId).equals("0")) {
                        viewHolder.readPercentView.setVisibility(View.VISIBLE);
                        viewHolder.readPercentView.setText("(" + repository.updateVivaCompletePercent(subject.subjectId) + " % read)");
                    } else {
                        viewHolder.readPercentView.setVisibility(View.GONE);
                    }
                    viewHolder.downloadFab.hide();
                }else{
                    viewHolder.readPercentView.setVisibility(View.GONE);
                    viewHolder.downloadFab.show();
                }
            }else if(listType.equals("books")) {
                viewHolder.downloadCountView.setVisibility(View.GONE);
                viewHolder.solvedCountView.setVisibility(View.VISIBLE);
                // The count is parsed as an int for the wording: 0 gives "No books available.", 1
                // gives "1 book available.", 12 gives "12 books available.".
                if(Integer.parseInt(subject.count) == 0)
                    viewHolder.solvedCountView.setText("No books available.");
                else if (Integer.parseInt(subject.count) == 1)
                    viewHolder.solvedCountView.setText("1 book available.");
                else
                    viewHolder.solvedCountView.setText(subject.count + " books available.");
                viewHolder.iconView.setText("\uf02d");
                // Book lists have no download step here, so the button is hidden for every book
                // row.
                viewHolder.downloadFab.hide();
            }else{
                viewHolder.downloadCountView.setVisibility(View.GONE);
                Log.d("SubjectListAdapter", "answers");
                viewHolder.solvedCountView.setVisibility(View.VISIBLE);
                viewHolder.solvedCountView.setText(subject.count + " solved papers available.");
                // This text is always overwritten or hidden by the completion check below.
                viewHolder.readPercentView.setText("(" + repository.updateSubjectCompletePercent(subject.subjectId) + " % read)");
                // Letter avatar drawn from the subject's first character
                TextDrawable.Builder builder = (TextDrawable.Builder) TextDrawable.builder();
                builder.useFont(Typeface.createFromAsset(context.getAssets(), "fonts/Merriweather-Regular.ttf"));
                // Needs a non-empty subject name, since substring(0, 1) throws on an empty string.
                TextDrawable drawable = builder.buildRound(subject.subjectName.substring(0, 1), ContextCompat.getColor(context, R.color.colorAccent));
                viewHolder.initialImageView.setImageDrawable(drawable);
                // Answers count as complete when the stored paper count equals subject.count, e.g.
                // 5 for "5" hides the button and may show the percent, while 4 for "5" shows the
                // button.
                if (repository.countQuestionPapers(subject.subjectId) == Integer.parseInt(subject.count)) {
                    Log.d("SubjectListAdapter", "answer %=" + repository.updateSubjectCompletePercent(subject.subjectId));
                    if (!repository.updateSubjectCompletePercent(subject.subjectId).equals("0")) {
                        viewHolder.readPercentView.setVisibility(View.VISIBLE);
                        viewHolder.readPercentView.setText("(" + repository.updateSubjectCompletePercent(subject.subjectId) + "% read)");
                    } else {
                        viewHolder.readPercentView.setVisibility(View.GONE);
                    }
                    viewHolder.downloadFab.hide();
                } else {
                    viewHolder.readPercentView.setVisibility(View.GONE);
                    viewHolder.downloadFab.show();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = AppHelpers.inflate(parent, R.layout.subject_list, parent, false);
        return new SubjectViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Log.d("i0", "Recyclerview is detached");
    }

    /**
     * First of two chained requests. It stores repetition counts per question, then requests the
     * important bookmarks for the same subject id.
     */
    public void downloadFrequentQuestions(final String subjectId) {
        AppHelpers.logValue("downloadFrequentQuestion=", subjectId, "FabClickDownload");
        final TokenBundle subject = subjects.get(selectedPosition);

        // Requests the frequent-question data for this subject id from the domain URL; the Basic
        // header is added by getHeaders below.
        StringRequest request = new StringRequest(Request.Method.GET, AppHelpers.joinThree(context.getString(R.string.domain_url) + "questions/frequent/", subjectId, ".json"), new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                AppHelpers.logValue("response", response, "FrequentQuestionsAct");
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.optJSONArray("questions");
                    String repetitionCount;
                    // Each entry's id and repetition_count are stored as strings; optString gives
                    // "" when a key is missing.
                    for(int i = 0; i<array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        String questionId = object.optString("id");
                        repetitionCount = object.optString("repetition_count");
                        repository.updateRepetition(questionId, repetitionCount);
                    }
                    // The bookmarks request is queued only after every repetition count has been
                    // written, so the dialog stays open across both requests.
                    downloadImportantBookmarks(subjectId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure and a network error both show the same snackbar and close
                    // the dialog; the cast requires context to be a MainActivity.
                    Snackbar.make(((MainActivity)context).findViewById(R.id.activity_main_root), context.getString(R.string.couldnt_download), Snackbar.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar.make(((MainActivity)context).findViewById(R.id.activity_main_root), context.getString(R.string.couldnt_download), Snackbar.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            // Basic authorization header built from the saved credentials
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Credentials are "email:auth_key" from preferences, "" when missing;
                // putEncodedHeader is given NO_WRAP and the "Basic " prefix to form the
                // Authorization entry.
                String valueToEncode = String.format("%s:%s", new Object[]{SubjectListAdapter.this.prefs.getString("user_email", ""), SubjectListAdapter.this.prefs.getString("auth_key", "")});
                AppHelpers.putEncodedHeader(valueToEncode, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };

        SSRApplication.getInstance().addToRequestQueue(request);
    }



    /**
     * Second request of the chain: marks each returned question_id as an important bookmark, then
     * opens the answers screen for the subject at selectedPosition.
     */
    public void downloadImportantBookmarks(final String subjectId) {
        // Read before the request is queued, so a later tap on another row does not change which
        // subject the answers screen opens.
        final TokenBundle subject = subjects.get(selectedPosition);

        String url_b = context.getString(R.string.domain_url) + "bookmarks/important/" + subjectId + ".json";
        Log.d("ImportantBookmarks", "url=" + url_b);
        StringRequest req_Bookmark = new StringRequest(Request.Method.GET, url_b, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                AppHelpers.logValue("response", response, "ImportantBookmarks");
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.optJSONArray("bookmarks");
                    String questionId;
                    for(int i = 0; i<array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        questionId = object.optString("question_id");
                        repository.markImportantBookmark(questionId);
                    }
                    // hide() keeps the dialog attached, unlike dismiss() in the error paths;
                    // either way the shared dialog can be shown again by the next download.
                    progressDialog.hide();
                    Intent intent = new Intent(context, DownloadQPActivity.class);
                    intent.putExtra("subject_id", subject.subjectId);
                    intent.putExtra("subject_name", subject.subjectName);
                    intent.putExtra("type", "ans");
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(((MainActivity)context).findViewById(R.id.activity_main_root), context.getString(R.string.couldnt_download), Snackbar.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar.make(((MainActivity)context).findViewById(R.id.activity_main_root), context.getString(R.string.couldnt_download), Snackbar.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            // Basic authorization header built from the saved credentials
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String valueToEncode = String.format("%s:%s", new Object[]{SubjectListAdapter.this.prefs.getString("user_email", ""), SubjectListAdapter.this.prefs.getString("auth_key", "")});
                AppHelpers.putEncodedHeader(valueToEncode, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };
        SSRApplication.getInstance().addToRequestQueue(req_Bookmark);
    }

    /**
     * Queues a request for the subject's modules and inserts one repository row per module;
     * failures are ignored and no caller waits for the result.
     */
    public void fetchModules(String subjectId) {
        StringRequest request = new StringRequest(Request.Method.GET, context.getString(R.string.domain_url) + "modules/listBySubject/" + subjectId + ".json", new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray modules = obj.optJSONArray("modules");
                    for(int i = 0; i<modules.length(); i++) {
                        JSONObject moduleObj = modules.optJSONObject(i);
                        // subject, product, institute_course, course and institute come from the
                        // top-level object, so every module row repeats the same values; only
                        // moduleObj changes per iteration.
                        JSONObject subject = obj.optJSONObject("subject");

                        HashMap<String, String> module_map = new HashMap<String, String>();
                        module_map.put("subject_id", subject.optString("id"));
                        module_map.put("product_id", subject.optString("product_id"));
                        module_map.put("subject_name", subject.optString("name"));
                        module_map.put("subject_abbreviation", subject.optString("abbreviation"));
                        JSONObject product = subject.optJSONObject("product");
                        module_map.put("term_title", product.optString("term_title"));
                        JSONObject instituteCourse = product.optJSONObject("institute_course");
                        JSONObject course = instituteCourse.optJSONObject("course");
                        module_map.put("course_id", course.optString("id"));
                        module_map.put("course_name", course.optString("name"));
                        instituteCourse = product.optJSONObject("institute_course");
                        JSONObject institute = instituteCourse.optJSONObject("institute");
                        module_map.put("institute_id", institute.optString("id"));
                        module_map.put("institute_name", institute.optString("name"));
                        module_map.put("institute_abbr", institute.optString("abbreviation"));
                        module_map.put("qp_solved_count", subject.optString("solved_question_papers_count"));
                        module_map.put("viva_ans_count", subject.optString("viva_answers_count"));
                        module_map.put("modules_count", subject.optString("modules_count"));
                        module_map.put("bookmarks_count", subject.optString("bookmarks_count"));
                        module_map.put("frequent_questions_count", subject.optString("frequent_questions_count"));
                        module_map.put("imp_bookmarks_count", subject.optString("important_bookmarks_count"));
                        module_map.put("module_id", moduleObj.optString("id"));
                        module_map.put("module_label", moduleObj.optString("label"));
                        module_map.put("module_name", moduleObj.optString("name"));
                        module_map.put("module_content", moduleObj.optString("content"));
                        module_map.put("module_hours", moduleObj.optString("hours"));
                        module_map.put("module_questions_count", moduleObj.optString("questions_count"));
                        module_map.put("module_questions_marks", moduleObj.optString("questions_marks"));
                        // Total and maximum hours also come from the top-level response, so they
                        // are the same for every module.
                        module_map.put("module_total_hours", obj.optString("totalModuleHours"));
                        module_map.put("module_max_hours", obj.optString("maxModuleHours"));
                        repository.insertModule(module_map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Basic authorization header built from the saved credentials
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Same Basic credentials as the other requests: "email:auth_key" from preferences,
                // encoded without line wrapping.
                String credentials = String.format("%s:%s", new Object[]{SubjectListAdapter.this.prefs.getString("user_email", ""), SubjectListAdapter.this.prefs.getString("auth_key", "")});
                AppHelpers.putEncodedHeader(credentials, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };
        SSRApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Shows the dialog, then requests the subject's viva answers with the device description as a
     * URL-encoded query parameter; VivaAnswersResponseListener and VivaErrorListener handle the
     * result.
     */
    public static void downloadVivaAnswers(final SubjectListAdapter adapter, TokenBundle subject, FABProgressCircle downloadProgress) {
        adapter.progressDialog.show();
        String url = AppHelpers.buildString(new StringBuilder().append(adapter.context.getString(R.string.domain_url)).append("vivaAnswers/download/"), subject.subjectId, ".json");
        try {
            // If encoding failed, the request would go out without device_info.
            String deviceJson = URLEncoder.encode(new DeviceInfo(adapter.context).getDeviceJson(), "UTF-8");
            url = url + "?device_info=" + deviceJson;
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AuthenticatedRequest request = new AuthenticatedRequest(adapter, Request.Method.GET, url, new VivaAnswersResponseListener(adapter, downloadProgress, subject), new VivaErrorListener(adapter));
        SSRApplication.getInstance().addToRequestQueue(request);

    }
    /**
     * Same pattern as downloadVivaAnswers, but subject_id is already a query parameter, so
     * device_info is appended with "&" rather than "?".
     */
    public static void downloadSolvedQuestions(SubjectListAdapter adapter, TokenBundle subject, FABProgressCircle downloadProgress) {
        adapter.progressDialog.show();
        String url = adapter.context.getString(R.string.domain_url) + "questionPapers/downloadSolved.json?subject_id=" + subject.subjectId;
        Log.d("Inside", "downloadAnswers");
        try {
            String deviceJSONUrl = URLEncoder.encode(new DeviceInfo(adapter.context).getDeviceJson(), "UTF-8");
            url = url + "&device_info=" + deviceJSONUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the viva path, the error listener also receives downloadProgress.
        CredentialsRequest request = new CredentialsRequest(adapter, Request.Method.GET, url, new QuestionPapersSyncListener(adapter, downloadProgress, subject), new DownloadErrorListener(adapter, downloadProgress));
        SSRApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Chooses a dialog from a server error code using the messages shown: 4 tells the user to log
     * in on the previous device, 3 offers Allow or Deny for this device, and any other code shows
     * nothing.
     */
    public static void showDeviceChangeDialog(SubjectListAdapter adapter, int error) {
        if (error != 4) {
            if (error == 3) {
                AlertDialog.Builder builder_dc = new AlertDialog.Builder(adapter.context);
                builder_dc.setTitle("WARNING");
                builder_dc.setMessage("It seems like you were using this app on another device. Do you wish to use it on this device in the future? \n(Note: You are allowed to change the device only once in 6 months.)");
                // Not cancelable, so the user has to pick Allow or Deny.
                builder_dc.setCancelable(false);
                builder_dc.setPositiveButton("Allow", new AllowDeviceListener(adapter));
                builder_dc.setNegativeButton("Deny", new DenyDeviceListener(adapter));
                builder_dc.create();
                builder_dc.show();
            }
        } else {
            AlertDialog.Builder builder_previous = new AlertDialog.Builder(adapter.context);
            builder_previous.setMessage("Looks Like you have once changed the device before. Please use your previous device to login.");
            builder_previous.setTitle("Oops!");
            builder_previous.setPositiveButton("OK", new DismissDialogListener(adapter));
            builder_previous.create();
            builder_previous.show();
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted. Otherwise it starts RequestPermission
     * for a result with request code 474 and returns false at once, without waiting, so callers
     * stop and the user must retry. context must be an Activity for the cast.
     */
    public static boolean checkStoragePermission(SubjectListAdapter adapter) {
        boolean hasPermission = true;
        if (ContextCompat.checkSelfPermission(adapter.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(adapter.context, RequestPermission.class);
            ((Activity)adapter.context).startActivityForResult(i, 474);
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Stores the new list by reference and redraws every row.
     */
    public void setSubjects(List<TokenBundle> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }
}
