/*
 * Shows one question paper image at a time in a WebView and steps back and forth through all
 * papers of a subject loaded from AppDatabase. onCreate reads the subject, start position and
 * first image path from the launching Intent, builds the papers list, wires the arrow buttons and
 * shows the first image. Each arrow tap must first pass ensureStoragePermission; then showPrevious
 * or showNext moves position, derives paperDate, and either shows the cached file or queues a
 * Volley ImageRequest behind a blocking ProgressDialog. SaveBitmapTask writes a bitmap into that
 * same cache folder, closes the dialog and shows the file. subjectName and paperDate are static,
 * so they are shared by every instance and by the inner task.
 */
package com.sylavex.study.resources.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.ImageRequest;
import app.callbacks.ImageErrorListener;
import app.callbacks.ImageSuccessListener;
import app.callbacks.ImageViewErrorListener;
import app.callbacks.ImageViewResponseListener;
import app.database.AppDatabase;
import app.device.ArticleRecord;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ImageViewActivity extends AppCompatActivity {

    public final String tag = ImageViewActivity.class.getSimpleName();

    /**
     * Path of the first image shown. It is static, so a later instance overwrites it in its own
     * onCreate.
     */
    public static String filePath = "";
    /**
     * Folder name under .Sylavex for this subject's cached images. SaveBitmapTask also reads it,
     * on its background thread.
     */
    public static String subjectName = "";
    /**
     * Key passed to AppDatabase.getQuestionPapers in onCreate to build papers.
     */
    public static String subjectId = "";
    /**
     * Screen width in pixels. It is set in onCreate before the first showImage and used as the
     * HTML viewport width.
     */
    public int screenWidth;
    /**
     * Created by showPrevious or showNext just before a download and dismissed in
     * SaveBitmapTask.onPostExecute. It stays null until the first download.
     */
    public ProgressDialog progressDialog;
    public WebView webView;

    public ProgressBar progressBar;

    /**
     * Index into papers of the paper on screen. The navigation methods keep it between 0 and
     * papers.size() - 1.
     */
    public int position = 0;

    /**
     * Label for the current paper and also the file name of its cached image, so the label and the
     * cache key are always the same string.
     */
    public static String paperDate;

    /**
     * Papers of the subject, in the order AppDatabase returns them.
     */
    public ArrayList<ArticleRecord> papers;

    public View backButton;
    public View forwardButton;
    public TextView dateText;

    public TextView nextIcon;
    public TextView prevIcon;

    /**
     * Set once the permission screen has been opened, so that screen opens at most once per
     * instance.
     */
    public boolean permissionRequested;

    /**
     * Moves one paper back. At position 0 the step is undone and nothing else happens: 0 - 1 = -1,
     * which is reset to 0. Otherwise paperDate is recomputed, and the image comes from the cache
     * or is downloaded. The date label and arrows are updated here only in the cached case.
     */
    public static void showPrevious(ImageViewActivity activity) {

        activity.position = activity.position - 1;

        if (activity.position < 0){
            activity.position = 0;
        } else {

            ArticleRecord r = activity.papers.get(activity.position);

            try {
                // The stored date is parsed with a numeric zone offset and reformatted as
                // abbreviated month plus four-digit year, with " (old)" appended when isOld is
                // "true". If parsing fails, paperDate keeps the previous paper's value, and that
                // value names the file looked up below.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(r.date);
                paperDate = new SimpleDateFormat("MMM yyyy").format(date);
                if(r.isOld.equals("true"))
                    paperDate = paperDate +" (old)";
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Cache layout is <external files dir>/.Sylavex/<subjectName>/<paperDate>, the same
            // path SaveBitmapTask writes to.
            File file = new File(
                    activity.getExternalFilesDir(null) + "/.Sylavex/"
                            + subjectName + "/" + paperDate
            );

            // A cache hit shows the file at once, with no network request.
            if (file.exists()) {
                activity.showImage(file.getPath());
                activity.dateText.setText(paperDate);
                activity.updateNavigation();
            } else {

                Log.v("back", "!exist");

                // The dialog is not cancelable, so the screen stays blocked until it is dismissed,
                // for example by SaveBitmapTask.onPostExecute.
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setTitle("Loading");
                activity.progressDialog.setMessage("Downloading requested question paper");
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
                activity.progressBar.setVisibility(View.VISIBLE);

                // Spaces are escaped and every ".pdf" becomes ".jpg" before the path is appended
                // to img_download_url, so "a b.pdf" is requested as "a%20b.jpg".
                String paperUrl = activity.papers.get(activity.position).url.replace(" ", "%20");

                // Max width and height of 0 make Volley keep the image at full size, decoded as
                // ARGB_8888.
                ImageRequest imageRequest = new ImageRequest(
                        activity.getString(R.string.img_download_url) + paperUrl.replace(".pdf", ".jpg"),
                        new ImageSuccessListener(activity),
                        0,
                        0,
                        null,
                        Bitmap.Config.ARGB_8888,
                        new ImageErrorListener(activity));
                SSRApplication.getInstance().

                        addToRequestQueue(imageRequest);

            }

        }
    }

    /**
     * Mirrors showPrevious, but moves one paper forward. Past the last index the step is undone:
     * with 3 papers at position 2, 3 >= 3 resets it to 2 and nothing else runs. Here the request
     * gets ImageViewResponseListener and ImageViewErrorListener instead of the
     * ImageSuccessListener pair.
     */
    public static void showNext(ImageViewActivity activity) {

        activity.position = activity.position + 1;

        if (activity.position >= activity.papers.size()) {
            activity.position = activity.papers.size() - 1;
        } else {
            ArticleRecord r = activity.papers.get(activity.position);

            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(r.date);
                paperDate = new SimpleDateFormat("MMM yyyy").format(date);
                if(r.isOld.equals("true"))
                    paperDate = paperDate + " (old)";
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Same cache path as in showPrevious, so both directions find the same files.
            File file = new File(
                    activity.getExternalFilesDir(null) + "/.Sylavex/"
                            + subjectName + "/" + paperDate
            );

            if (file.exists()) {
                activity.showImage(file.getPath());

                activity.dateText.setText(paperDate);

                activity.updateNavigation();
            } else {

                Log.v("back not", "!exists");

                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setTitle("Loading");
                activity.progressDialog.setMessage("Downloading requested question paper");
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                Log.v("back not ", "visible");
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
                activity.progressBar.setVisibility(View.VISIBLE);

                Log.v("back not ", "visible");

                String paperUrl = activity.papers.get(activity.position).url.replace(" ", "%20");

                ImageRequest imageRequest = new ImageRequest(
                        activity.getString(R.string.img_download_url) + paperUrl.replace(".pdf", ".jpg"),
                        new ImageViewResponseListener(activity),
                        0,
                        0,
                        null,
                        Bitmap.Config.ARGB_8888,
                        new ImageViewErrorListener(activity));
                SSRApplication.getInstance().addToRequestQueue(imageRequest);
            }
        }
    }

    /**
     * Static entry point used by the arrow click listeners; it only forwards to
     * ensureStoragePermission.
     */
    public static boolean checkStoragePermission(ImageViewActivity activity) {
        return activity.ensureStoragePermission();
    }

    /**
     * The first time WRITE_EXTERNAL_STORAGE is found missing, it opens RequestPermission with
     * request code 474 and returns false, so that tap is dropped. Otherwise it returns true: the
     * papers are kept in the app's own external files folder, which needs no permission from API
     * 19 on, so a denial does not stop navigation nor reopen the request on each resume.
     */
    public final boolean ensureStoragePermission() {

        if (!permissionRequested && ContextCompat.checkSelfPermission(
                ImageViewActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            permissionRequested = true;
            startActivityForResult(
                    new Intent(ImageViewActivity.this, RequestPermission.class), 474);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows an image file by wrapping it in a small HTML page rather than decoding it here, so the
     * WebView provides pinch zoom up to 10x and panning.
     */
    public void showImage(String filePath) {
        try {
            // The file URL is HTML-escaped so a quote or ampersand in the path stays inside the
            // src attribute.
            String imageHtml = "<html><head>" +
                    "<meta name='viewport' content='width=" +
                    screenWidth + ", maximum-scale = 10 , user-scalable=yes' /></head>" +
                    "<body><img src='" +
                    TextUtils.htmlEncode("file://" + filePath) + "' /></body></html>";

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadDataWithBaseURL("", imageHtml, "text/html", "utf-8", "");
            webView.setVerticalScrollBarEnabled(true);

            // Set the default zoom to fill the screen
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            // An initial scale of 0 leaves the starting zoom to the WebView, which fits the page
            // width because of overview mode and the wide viewport.
            webView.setInitialScale(0);
            webView.scrollTo(0, 0);

            // When a page finishes loading, this client scrolls back to the top-left, so each new
            // image starts from its top.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.v("wb", "scroll");
                    webView.scrollTo(0, 0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the forward arrow on the last paper and the back arrow on the first; with a single
     * paper both are hidden. INVISIBLE, rather than GONE, keeps the layout from shifting.
     */
    public final void updateNavigation() {
        dateText.setText(paperDate);
        if (position == papers.size() - 1) {
            forwardButton.setVisibility(View.INVISIBLE);
        } else {
            forwardButton.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("ImageViewActivity", "opened");

        setContentView(R.layout.activity_image_view);

        // The title comes from the "date" extra once and is not changed by later navigation.
        setTitle(getIntent().getStringExtra("date"));

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        nextIcon = (TextView) findViewById(R.id.next_icon);
        prevIcon = (TextView) findViewById(R.id.prev_icon);
        nextIcon.setTypeface(font);
        prevIcon.setTypeface(font);
        nextIcon.setText(getResources().getString(R.string.fa_angle_right));
        prevIcon.setText(getResources().getString(R.string.fa_angle_left));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        dateText = (TextView) findViewById(R.id.paper_date_text);

        filePath = getIntent().getStringExtra("file_path");
        subjectName = getIntent().getStringExtra("subject_name");
        // position indexes the list built below, so the launching Intent's position has to match
        // the order AppDatabase returns for subject_id.
        position = getIntent().getIntExtra("position", 0);
        subjectId = getIntent().getStringExtra("subject_id");
        paperDate = getIntent().getStringExtra("date");

        AppDatabase appDatabase = new AppDatabase(ImageViewActivity.this);
        ArrayList<HashMap<String, String>> questionPapers = appDatabase.getQuestionPapers(subjectId);

        papers = new ArrayList<>();

        // Each row's qp_* columns are copied into an ArticleRecord; subjectId comes from the
        // Intent, not from the row.
        for (int i = 0; i < questionPapers.size(); i++) {
            ArticleRecord paper = new ArticleRecord();

            paper.subjectId = subjectId;
            paper.id = questionPapers.get(i).get("qp_id");
            paper.date = questionPapers.get(i).get("qp_date");
            paper.url = questionPapers.get(i).get("qp_url");
            paper.isOld = questionPapers.get(i).get("qp_is_old");

            papers.add(paper);
        }

        backButton = findViewById(R.id.back_btn);
        forwardButton = findViewById(R.id.forward_btn);

        dateText.setText(paperDate);

        // Same arrow rules as updateNavigation, applied before the first image is shown.
        if (position == papers.size() - 1) {
            forwardButton.setVisibility(View.INVISIBLE);
        } else {
            forwardButton.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that opens the permission screen goes no further.
                if (!checkStoragePermission(ImageViewActivity.this)) {
                    return;
                }

                showPrevious(ImageViewActivity.this);
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkStoragePermission(ImageViewActivity.this)) {
                    return;
                }

                showNext(ImageViewActivity.this);
            }
        });

        // The width must be measured, and webView found, before showImage below. The HTML viewport
        // uses screenWidth, and showImage works on webView.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        webView = (WebView) findViewById(R.id.imageWebView);
        dateText.setText(paperDate);
        showImage(filePath);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first time the screen resumes without the permission, RequestPermission is opened.
        if (!ensureStoragePermission()) {

        }
    }

    /**
     * Saves a downloaded bitmap as fileName inside the subject's cache folder on a background
     * thread, then shows that file on the UI thread. showPrevious and showNext find the file later
     * only when fileName equals the paperDate label.
     */
    public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        public Bitmap bitmap;
        public String fileName;
        public File outputFile;

        public SaveBitmapTask(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        public Void doInBackground(Void... params) {

            File sylaVexDirectory = new File(
                    getExternalFilesDir(null) + "/.Sylavex/" + subjectName);

            // mkdirs creates both .Sylavex and the subject folder when they are missing.
            if (!sylaVexDirectory.exists()) {
                sylaVexDirectory.mkdirs();
            }

            outputFile = new File(
                    getExternalFilesDir(null) + "/.Sylavex/" + subjectName + "/" + fileName);

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                // A write failure is only logged; onPostExecute still runs and shows outputFile's
                // path.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            // The dialog exists only after navigation has started a download, hence the null
            // check.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressBar.setVisibility(View.GONE);

            showImage(outputFile.getPath());
        }
    }


}
