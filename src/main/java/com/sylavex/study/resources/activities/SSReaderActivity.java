/*
 * Shows one answer at a time in a WebView, typeset with MathJax, and lets the reader step through
 * a list of answers and toggle a bookmark on the current one. onCreate reads the launch intent,
 * loads either the bookmarked answers of a subject or every answer of a question paper from
 * AppDatabase into index-aligned lists, and renders the first page. The next and previous buttons
 * move the shared position index, update questionId and bookmark, rebuild the HTML and hand it to
 * loadAnswer, which also refreshes the navigation buttons. Taps on the WebView bring the toolbar
 * and buttons back, and autoHideControls hides them again after three seconds.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.callbacks.ReaderClearClickListener;
import app.callbacks.ReaderInputClickListener;
import app.database.AppDatabase;
import app.device.QuestionItem;
import app.device.UserRecord;
import app.sync.ReaderTheme;
import app.sync.SwipeTouchListener;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SSReaderActivity extends AppCompatActivity {
    /**
     * Id of the answer now on screen; loadAnswer reads it to fetch the answer text and the
     * bookmark click reads it to clear the bookmark, so navigation must set it before calling
     * loadAnswer.
     */
    public String questionId = "";
    /**
     * Bookmark flag of the current answer as a string: "0" means not bookmarked and any other
     * value counts as bookmarked for the toolbar colour and the click toggle.
     */
    public String bookmark;
    /**
     * Zero-based index into questionRows and into whichever of questions or bookmarks was filled;
     * the intent passes it one-based.
     */
    public int position = 0;

    public WebView wv;
    public ImageView prev_btn;
    public ImageView next_btn;
    /**
     * Raw database rows; its size is the navigation bound in both modes, and entry i matches entry
     * i of questions or bookmarks.
     */
    public ArrayList<HashMap<String, String>> questionRows;
    public ArrayList<QuestionItem> questions;
    public ArrayList<UserRecord> bookmarks;

    public boolean controlsShown;

    public AppDatabase db;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int theme = prefs.getInt("display_theme", 0);
        // Called before setContentView so whatever it sets on the activity is in place before the
        // layout is inflated; the HTML builders later read ReaderTheme.textColor for the body text
        // colour.
        ReaderTheme.applyTheme(this, theme);

        setContentView(R.layout.activity_ssreader);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        final String ques_no = getIntent().getStringExtra("ques_no");
        questionId = getIntent().getStringExtra("ques_id");

        final String ques = getIntent().getStringExtra("ques");
        final String marks = getIntent().getStringExtra("marks");
        position = getIntent().getIntExtra("position", 0);
        // The launching screen counts from 1, so an extra of 3 becomes index 2 here.
        position -= 1;
        final String qp_id = getIntent().getStringExtra("qp_id");
        final String type = getIntent().getStringExtra("type");
        // The intent must carry the type and bookmark extras, because both are compared with
        // equals without a null check.
        bookmark = getIntent().getStringExtra("bookmark");

        prev_btn = findViewById(R.id.prev);
        // Raises the arrow buttons above their siblings, such as the WebView, in the parent's
        // drawing order so they stay visible and tappable.
        prev_btn.bringToFront();
        next_btn = findViewById(R.id.next);
        next_btn.bringToFront();

        db = new AppDatabase(SSReaderActivity.this);

        questionRows = new ArrayList<>();
        questions = new ArrayList<>();
        bookmarks = new ArrayList<>();

        // Bookmarks mode lists a subject's bookmarked answers across papers; the other mode lists
        // every answer of one question paper.
        if(type.equals("bookmarks")){
            questionRows.clear();
            bookmarks.clear();

            questionRows = db.getBookmarkedAnswers(getIntent().getStringExtra("subject_id"));

            for(int i = 0; i<questionRows.size(); i++){
                UserRecord record = new UserRecord();

                record.marks = questionRows.get(i).get("marks"); //Marks
                record.notes = questionRows.get(i).get("notes"); //Notes
                record.question = questionRows.get(i).get("question"); //Question
                // Runs one extra database query per bookmarked row to fetch the paper date.
                record.qpDate = db.getQuestionPaperDate(questionRows.get(i).get("qp_id"));
                record.qpId = questionRows.get(i).get("qp_id");
                record.questionId = questionRows.get(i).get("question_id");

                bookmarks.add(record);
            }
        }else {
            questionRows.clear();
            questions.clear();

            questionRows = db.getAnswersByQuestionPaper(qp_id);

            for (int i = 0; i < questionRows.size(); i++) {
                QuestionItem item = new QuestionItem();

                item.subjectId = questionRows.get(i).get("subject_id");
                item.label = questionRows.get(i).get("label"); //Question No.
                item.question = questionRows.get(i).get("question"); //Question
                item.marks = questionRows.get(i).get("marks"); //Marks
                item.questionId = questionRows.get(i).get("question_id"); //Question Id
                item.isBookmarked = questionRows.get(i).get("is_bookmarked"); //Bookmarked

                questions.add(item);
            }
        }

        TextView options = findViewById(R.id.display_opt);
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final TextView bookmarkView = findViewById(R.id.bookmark);
        // Colours the bookmark control from the flag passed in: accent when bookmarked, grey
        // otherwise.
        if (!bookmark.equals("0")) {
            bookmarkView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            bookmarkView.setTextColor(ContextCompat.getColor(this, R.color.grey_700));
        }
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a bookmark opens the note dialog but marks the flag and colour at once,
                // before the dialog's Add or Skip is handled; removing clears it in the database
                // immediately for the current questionId.
                if (bookmark.equals("0")) {
                    showBookmarkDialog(SSReaderActivity.this);
                    bookmarkView.setTextColor(ContextCompat.getColor(SSReaderActivity.this, R.color.colorAccent));
                    bookmark = "1";
                } else {
                    bookmarkView.setTextColor(ContextCompat.getColor(SSReaderActivity.this, R.color.grey_700));
                    db.updateBookmark("0", null, questionId);
                    bookmark = "0";
                }
            }
        });

        wv = findViewById(R.id.math_view);
        wv.setOnTouchListener(new View.OnTouchListener() {
            public String touchSequence = "";

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchSequence += event.getActionMasked();
                if (touchSequence.equals("01") || touchSequence.equals("10")) {
                    autoHideControls();
                    updateNavButtons();
                    getSupportActionBar().show();
                    touchSequence = "";
                }
                if (touchSequence.length() > 2) {
                    touchSequence = "";
                }
                return false;
            }
        });

        /*Merriweather-Regular.ttf*/
        String begin = "<html><head><style  type=\"text/css\">"
                + "}@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Merriweather-Regular.ttf\")}"
                + "body{font-family: MyFont;color: " + ReaderTheme.textColor + ";}"
                + "</style>"
                + "</head>"
                + "<div class = \"question\"> " + ques_no + " &nbsp; " + ques + "</br>"
                + "<span style='margin-left:91%'>" + marks + "M</span><hr></div><br/>";

        String end = "</html>";

        // The first page uses the question number, text and marks passed in the intent rather than
        // the loaded lists, so it matches the item tapped on the launching screen.
        String answer_html = begin + db.getAnswer(questionId) + end;

        loadAnswer(wv, answer_html);

        next_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Advances first and rolls back if out of range: with 5 rows and position 4 it
                // becomes 5, fails the size check, and returns to 4 with nothing reloaded.
                position += 1;

                if (position < questionRows.size()) {
                    if (type.equals("bookmarks")) {
                        final UserRecord record = bookmarks.get(position);
                        questionId = record.questionId;
                        // Every entry in bookmarks mode is bookmarked by definition, so the flag
                        // is forced to "1" instead of read from the record.
                        bookmark = "1";

                        //Question
                        String begin = "<html><head><style type=\"text/css\">"
                                + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Merriweather-Regular.ttf\")}"
                                + "body{font-family: MyFont;color: " + ReaderTheme.textColor + ";}"
                                + "</style>"
                                + "</head>"
                                + "<div class = \"question\"> "
                                + " &nbsp; "
                                + record.question + "</br>"
                                + "<span style='margin-left:91%'>" + record.marks + "M</span><hr>"
                                + "</div><br/>";

                        String end = "</html>";

                        // UserRecord carries no question label, so bookmark pages show only a
                        // space where the question number would be.
                        String answer = begin + db.getAnswer(record.questionId) + end;
                        loadAnswer(wv, answer);
                    } else {
                        final QuestionItem item = questions.get(position);
                        questionId = item.questionId;
                        // Non-bookmark rows carry their own is_bookmarked value, which then drives
                        // the toolbar colour below.
                        bookmark = item.isBookmarked;
                        String answer = buildAnswerHtml(item.label, item.question, item.marks, ReaderTheme.textColor, db.getAnswer(item.questionId));
                        loadAnswer(wv, answer);
                    }
                    // Recolours the bookmark control after each move so it reflects the newly
                    // shown answer.
                    bookmarkView.setTextColor(ContextCompat.getColor(SSReaderActivity.this,
                            bookmark.equals("0") ? R.color.grey_700 : R.color.colorAccent));
                } else {
                    position -= 1;
                }
            }
        });

        prev_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Mirror of the next button: from position 0 it drops to -1, fails the check, and
                // is restored to 0.
                position -= 1;

                if (position >= 0) {
                    if (type.equals("bookmarks")) {
                        final UserRecord record = bookmarks.get(position);
                        questionId = record.questionId;
                        bookmark = "1";

                        //Question
                        String begin = "<html><head><style type=\"text/css\">"
                                + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Merriweather-Regular.ttf\")}"
                                + "body{font-family: MyFont;color: " + ReaderTheme.textColor + ";}"
                                + "</style>"
                                + "</head>"
                                + "<div class = \"question\"> "
                                + " &nbsp; "
                                + record.question + "</br>"
                                + "<span style='margin-left:91%'>" + record.marks + "M</span><hr>"
                                + "</div><br/>";

                        String end = "</html>";

                        String answer = begin + db.getAnswer(record.questionId) + end;
                        loadAnswer(wv, answer);
                    } else {
                        final QuestionItem item = questions.get(position);
                        questionId = item.questionId;
                        bookmark = item.isBookmarked;
                        String answer = buildAnswerHtml(item.label, item.question, item.marks, ReaderTheme.textColor, db.getAnswer(item.questionId));
                        loadAnswer(wv, answer);
                    }
                    bookmarkView.setTextColor(ContextCompat.getColor(SSReaderActivity.this,
                            bookmark.equals("0") ? R.color.grey_700 : R.color.colorAccent));
                } else {
                    position += 1;
                }
            }
        });


        // On a tap the toolbar and the buttons that suit the current position reappear, and
        // another hide is scheduled.
        wv.setOnTouchListener(new SwipeTouchListener(this) {

            @Override
            public void onTap() {
                startAutoHide(SSReaderActivity.this);
                updateNavButtons();
                getSupportActionBar().show();
            }
        });

        // Schedules the first hide, so the controls vanish three seconds after the screen opens.
        autoHideControls();
    }

    //Restart the auto hide timer
    public static void startAutoHide(SSReaderActivity activity) {
        // Delegates to autoHideControls, which posts a fresh delayed hide.
        activity.autoHideControls();
    }

    /**
     * Chooses arrow visibility from position and questionRows size: with 1 row both hide, at index
     * 0 of 3 only next shows, at index 2 of 3 only previous shows, and in between both show.
     */
    public final void updateNavButtons() {
        if(position == 0 && questionRows.size() == 1) {
            prev_btn.setVisibility(View.GONE);
            next_btn.setVisibility(View.GONE);
        } else if(position == 0){
            prev_btn.setVisibility(View.GONE);
            next_btn.setVisibility(View.VISIBLE);
        } else if(position == questionRows.size() - 1){
            next_btn.setVisibility(View.GONE);
            prev_btn.setVisibility(View.VISIBLE);
        } else {
            next_btn.setVisibility(View.VISIBLE);
            prev_btn.setVisibility(View.VISIBLE);
        }
    }


    //Show bookmark dialog
    public static void showBookmarkDialog(final SSReaderActivity activity) {
        // Inflates bookmark_dialog_layout without a parent because AlertDialog attaches it; the
        // Add listener receives the note field and the Skip listener only the activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.bookmark_dialog_layout, null);
        dialog.setView(dialog_layout);

        final EditText notes = dialog_layout.findViewById(R.id.note);

        dialog.setPositiveButton("Add", new ReaderInputClickListener(activity, notes));
        dialog.setNegativeButton("Skip", new ReaderClearClickListener(activity));

        dialog.create();
        dialog.show();
    }

    //Auto hide controls
    public final void autoHideControls() {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // for every caller here, so the runnable may touch views.
        android.os.Handler h = new android.os.Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                next_btn.setVisibility(View.GONE);
                prev_btn.setVisibility(View.GONE);

                controlsShown = false;

                getSupportActionBar().hide();
            }
        };

        // Each call posts its own runnable and earlier posts are not removed, so every pending one
        // still fires and hides the controls when its three seconds end.
        h.postDelayed(r, 3000);
    }

    /**
     * Builds the page head with the bundled Merriweather font and text colour, then a question
     * header, then the answer. For ques_no "Q1", marks "5", the header reads "Q1", the question,
     * and "5M" pushed to the right by the 91% left margin, followed by a rule.
     */
    public final String buildAnswerHtml(String ques_no, String ques, String marks, String color, String answer) {
        /*Merriweather-Regular.ttf*/
        String begin = "<html><head><style  type=\"text/css\">"
                + "}@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Merriweather-Regular.ttf\")}"
                + "body{font-family: MyFont;color: " + color + ";}"
                + "</style>"
                + "</head>"
                + "<div class = \"question\"> " + ques_no + " &nbsp; " + ques + "</br>"
                + "<span style='margin-left:91%'>" + marks + "M</span><hr></div><br/>";

        String end = "</html>";

        return begin + answer + end;
    }

    public final void loadAnswer(WebView webView, String answer_html) {
        // Runs first so the arrows always match the current position whenever a page loads.
        updateNavButtons();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Scale 0 defers to the WebView default, which with overview mode and a wide viewport fits
        // the page width to the screen.
        webView.setInitialScale(0);

        // Fetches the answer again by questionId for injection into the element with id math; an
        // empty or missing answer becomes a plain notice for the reader.
        String answer = db.getAnswer(questionId);
        if (answer == null || answer.equals("")) {
            answer = "This answer is currently unavailable. We are working on getting it. Keep syncing your app at regular intervals to make sure your answers are updated with our database. If we've published this one, it'll be downloaded too.";
        }

        // 300 means text is drawn at three times its normal size.
        webView.getSettings().setTextZoom(300);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        setTitle("Answer");

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connectivity decides where MathJax comes from: a remote script when online, the copy
        // bundled in assets when offline.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        if(isConnected) {
            // The asset base URL lets the relative main.css link and the font url resolve from the
            // app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/",
                    "<html><head>" +
                            "<script type=\"text/javascript\" src=\"https://cdn.mathjax.org/mathjax/latest/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>"
                            + "<link href=\"main.css\""+"type=\"text/css\" rel=\"stylesheet\" /></head><body>" + answer_html
                            + "</body></html>", "text/html;charset=utf-8", "UTF-8", null);

            // JSONObject.quote turns the answer into a valid JavaScript string literal, escaping
            // quotes and backslashes; the surrounding \[ and \] are TeX display-math delimiters,
            // so MathJax treats the whole answer as one displayed formula.
            webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML="+JSONObject.quote("\\["+answer+"\\]")+";", null);
            // Queues a Typeset pass so MathJax renders the content just injected.
            webView.evaluateJavascript("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);", null);
        } else {
            // Offline setup: MathJax from assets, configured for TeX input with AMS extensions and
            // HTML-CSS output, with helpers that read the first math element back as MathML.
            String mml = "<script type='text/x-mathjax-config'>"
                    + "MathJax.Hub.Config({"
                    + " showMathMenu: false,"
                    + " jax: ['input/TeX','output/HTML-CSS'],"
                    + " extensions: ['tex2jax.js','toMathML.js'],"
                    + " TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] },"
                    + " });"
                    + "</script>"
                    + "<script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>"
                    + "<script type='text/javascript'>"
                    + "getLiteralMML = function() {"
                    + "math=MathJax.Hub.getAllJax('math')[0];"
                    + "mml=math.root.toMathML(''); "
                    + "return mml;};"
                    + " getEscapedMML = function() {"
                    + "math=MathJax.Hub.getAllJax('math')[0];"
                    + "mml=math.root.toMathMLquote(getLiteralMML()); "
                    + "return mml;}"
                    + "</script>"
                    + "<span id='math'></span>"
                    + "<pre><span id='mmlout'></span></pre>";

            webView.loadDataWithBaseURL("http://bar/", mml, "text/html", "utf-8", "");
            // This page enables automatic line breaking at container width so long formulas wrap
            // on narrow screens.
            webView.loadDataWithBaseURL("file:///android_asset/",
                    "<html><head><script type='text/x-mathjax-config'>MathJax.Hub.Config({ linebreaks: { automatic: true, width: 'container' }, "+
                            "showMathMenu: false, "+
                            "jax: ['input/TeX','output/HTML-CSS'], "+
                            "extensions: ['tex2jax.js'], "+
                            "TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] } "+
                            "});"+
                            "</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>"+"<link href=\"main.css\""+"type=\"text/css\" "+"rel="+"\"stylesheet\" "+"/>"+"</head><body>" + answer_html + "</body></html>",
                    "text/html;charset=utf-8", "UTF-8", null);

            webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML="+JSONObject.quote("\\["+answer+"\\]")+";", null);
            webView.evaluateJavascript("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);", null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            // Up in the toolbar closes the reader and returns to the screen that launched it.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume sends one Google Analytics screen-view hit with the screen name set through
        // the &cd parameter.
        com.google.android.gms.analytics.Tracker tracker = ((SSRApplication) getApplication()).getTracker();
        tracker.set("&cd", "Web view");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            // Applied on each focus gain so full screen returns after the window regains focus,
            // for example once the bookmark dialog closes; sticky immersive mode lets a swipe show
            // the system bars briefly without leaving full screen.
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }
}
