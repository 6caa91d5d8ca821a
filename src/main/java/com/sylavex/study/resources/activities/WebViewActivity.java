/*
 * Shows one exam question and its stored answer as HTML in a WebView, and lets the user step
 * backward and forward through a list of related questions without leaving the screen. The
 * intent's "type" extra picks the mode. onCreate uses it to choose a database query, turns the
 * returned rows into bookmarkItems (bookmark modes) or quesList (all other modes), and renders the
 * first answer from the intent extras. Prev/Next, the bookmark toggle and buildIntent all index
 * those lists with the shared position field, so position, rows and the mode's list must stay in
 * step. loadAnswer builds the page and, depending on network state, loads MathJax from a public
 * CDN or from the app's assets, then asks MathJax to typeset the answer.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import app.callbacks.TextZoomSeekBarListener;
import app.callbacks.ThemeOneClickListener;
import app.callbacks.ThemeTwoClickListener;
import app.callbacks.ThemeZeroClickListener;
import app.callbacks.WebViewNoteClickListener;
import app.callbacks.EmptyDialogClickListener;
import app.database.AppDatabase;
import app.device.QuestionItem;
import app.device.UserRecord;
import app.sync.ContentSync;
import app.sync.ReaderTheme;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();
    public WebView webView;
    /**
     * Seek bar step shown in the display-options sheet; showDisplayOptions derives it from the
     * WebView's current text zoom each time the sheet opens.
     */
    public int fontSize = 0;
    public SharedPreferences prefs;
    public DisplayMetrics displayMetrics;
    /**
     * Details of the question currently shown; quesId also selects the answer that loadAnswer
     * reads back from the database and the row that the bookmark toggle updates.
     */
    public String quesNo, quesId, question, marks, productId, qpId, type;
    /**
     * Mode name that buildIntent writes for every non-bookmark, non-sample mode, and that the
     * Prev/Next handlers compare type against.
     */
    public static String defaultType = "fromNormal";
    /**
     * Index of the shown question in bookmarkItems (bookmark modes) or quesList (other modes);
     * Prev keeps it at 0 or above and Next stops at rows.size() - 1.
     */
    public int position;
    /**
     * Saved text zoom percentage from the "TTZ" preference; 0 means no value is stored, and the
     * render setup then falls back to 300.
     */
    public int textZoom = 0;
    public View nextButton,prevButton;
    /**
     * Raw database rows for the current mode, each one a column-name-to-value map; its size sets
     * the upper bound for Next and for updateNavButtons.
     */
    public ArrayList<HashMap<String, String>> rows;
    public AppDatabase dataHelper;
    /**
     * Filled only in the "bookmarks" and "imp_bookmarks" modes, one entry per row, so the same
     * position indexes both lists.
     */
    public ArrayList<UserRecord> bookmarkItems;
    public TextView bookmarkView;
    /**
     * Filled with one entry per row in the list-based modes; in "imp_bookmarks" its entries carry
     * only the bookmark flag.
     */
    public ArrayList<QuestionItem> quesList;
    /**
     * Sends bookmark changes through ContentSync alongside the local database update.
     */
    public ContentSync bookmarkSyncer;
    public Tracker tracker;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme index comes from the "display_theme" preference (default 0) and is applied
        // before any layout is inflated below.
        ReaderTheme.applyTheme(this, prefs.getInt("display_theme", 0));
        bookmarkSyncer = new ContentSync(this);
        // Read once here; the zoom it holds is applied when a mode branch configures the WebView.
        textZoom = prefs.getInt("TTZ", 0);

        // Registers a global view-inflation interceptor that applies the default font; views pick
        // it up through the context wrapped in attachBaseContext.
        ViewPump.init(
                ViewPump.builder().addInterceptor(
                        new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                                        .setFontAttrId(R.attr.fontPath).build()
                        )
                ).build());

        // Window features must be requested before setContentView, so this and the full-screen
        // flag come ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The caller must always supply "type": a missing extra leaves type null, and the equals
        // call on the next line would then throw.
        type = getIntent().getStringExtra("type");
        // Only the sample-answer mode reads product_id, because its list query is keyed on the
        // product instead of a paper, module or subject.
        if (type.equals("sample_answer")) {
            quesNo = getIntent().getStringExtra("ques_no");
            quesId = getIntent().getStringExtra("ques_id");
            question = getIntent().getStringExtra("ques");
            marks = getIntent().getStringExtra("marks");
            productId = getIntent().getStringExtra("product_id");
            position = getIntent().getIntExtra("position", 0);
            qpId = getIntent().getStringExtra("qp_id");
        } else {
            quesNo = getIntent().getStringExtra("ques_no");
            quesId = getIntent().getStringExtra("ques_id");
            question = getIntent().getStringExtra("ques");
            marks = getIntent().getStringExtra("marks");
            position = getIntent().getIntExtra("position", 0);
            qpId = getIntent().getStringExtra("qp_id");
        }
        // Lists start empty so the mode branches below can clear and refill them; rows is then
        // replaced by the query result.
        dataHelper = new AppDatabase(this);
        rows = new ArrayList<>();
        quesList = new ArrayList<>();
        bookmarkItems = new ArrayList<>();

        setContentView(R.layout.activity_web_view);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);
        // Returning true consumes every long press, and long-clicking is also switched off, so
        // pressing and holding on the answer does not start the WebView's own long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        displayMetrics = getResources().getDisplayMetrics();

        // A transparent background lets the themed window colour show through behind the rendered
        // HTML.
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));


        bookmarkView = (TextView) findViewById(R.id.bookmark);

        prevButton = findViewById(R.id.btnPrev);
        // Moves one entry back in the current mode's list and re-renders it; taps at position 0 do
        // nothing.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {

                    position = position - 1;

                    // Both bookmark modes take the question from bookmarkItems and pass a fixed
                    // "Q. " label, since UserRecord holds no label of its own.
                    if (type.equals("bookmarks")) {

                        final UserRecord userRecord = bookmarkItems.get(position);
                        quesId = userRecord.questionId;
                        loadAnswer("Q. ", userRecord.question, userRecord.marks, dataHelper.getAnswer(userRecord.questionId));

                        updateBookmarkColor();
                    } else if (type.equals("imp_bookmarks")) {

                        final UserRecord userRecord = bookmarkItems.get(position);
                        quesId = userRecord.questionId;
                        loadAnswer("Q. ", userRecord.question, userRecord.marks, dataHelper.getAnswer(userRecord.questionId));

                        updateBookmarkColor();
                    }else if (type.equals("sample_answer")) {

                        // The sample-answer mode reads from the sample-answer store and leaves the
                        // bookmark colour alone, because bookmarking is disabled here.
                        QuestionItem questionItem = quesList.get(position);

                        Log.d("Sample answer", "prev answer=" + dataHelper.getSampleAnswer(questionItem.questionId));

                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper
                                .getSampleAnswer(questionItem.questionId));

                    } else if (type.equals("frequentQuestions")) {

                        final QuestionItem questionItem = quesList.get(position);
                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper.getAnswer(questionItem.questionId));

                        updateBookmarkColor();
                    } else if (type.equals("moduleWise")) {

                        final QuestionItem questionItem = quesList.get(position);
                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper.getAnswer(questionItem.questionId));

                        updateBookmarkColor();
                    } else if (type.equals(defaultType)) {
                        final QuestionItem questionItem = quesList.get(position);
                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper.getAnswer(questionItem.questionId));

                        updateBookmarkColor();
                    }

                    // Refreshes Prev/Next visibility for the new position before the delayed
                    // WebView step below runs.
                    updateNavButtons();
                    // On API 19 and below only, once the new page has had 100 ms to load, the zoom
                    // is nudged in and back out and the page is scrolled to its top.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                                        webView.zoomIn();
                                        webView.zoomOut();
                                        webView.scrollTo(0, 0);
                                    }
                                }
                            },
                            100);
                }

            }
        });

        // These zoom buttons call the WebView's zoom steps directly; the zoom controls drawn by
        // the WebView itself are hidden in configureWebView.
        findViewById(R.id.btnZoomin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.zoomIn();
            }
        });

        findViewById(R.id.btnZoomout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.zoomOut();

            }
        });

        nextButton = findViewById(R.id.btnNext);
        // Mirror of Prev: moves one entry forward and re-renders, using rows.size() as the bound.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = rows.size();

                // Example: with 5 rows and position 4, the check fails and nothing happens; at
                // position 3 the view moves to index 4.
                if (position != size - 1) {

                    position = position + 1;

                    if (type.equals("bookmarks")) {

                        final UserRecord userRecord = bookmarkItems.get(position);
                        quesId = userRecord.questionId;
                        loadAnswer("Q. ", userRecord.question, userRecord.marks, dataHelper.getAnswer(userRecord.questionId));

                        updateBookmarkColor();
                    }

                    if (type.equals("imp_bookmarks")) {

                        final UserRecord userRecord = bookmarkItems.get(position);
                        quesId = userRecord.questionId;
                        loadAnswer("Q. ", userRecord.question, userRecord.marks, dataHelper.getAnswer(userRecord.questionId));

                        updateBookmarkColor();
                    } else if (type.equals("frequentQuestions")) {

                        Log.d("FrequentQuestionsAct", "onClick frequent");

                        final QuestionItem questionItem = quesList.get(position);
                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper.getAnswer(questionItem.questionId));

                        updateBookmarkColor();
                    } else if (type.equals("sample_answer")) {

                        QuestionItem questionItem = quesList.get(position);

                        Log.d("Sample answer", "next qId=" + questionItem.questionId + " product_id=" +
                                questionItem.productId);
                        Log.d("Sample answer", "next answer=" + dataHelper.getSampleAnswer(questionItem.questionId));

                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper
                                .getSampleAnswer(questionItem.questionId));

                    } else if (type.equals("moduleWise")) {

                        final QuestionItem questionItem = quesList.get(position);
                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper.getAnswer(questionItem.questionId));

                        updateBookmarkColor();
                    } else if (type.equals(defaultType)) {
                        final QuestionItem questionItem = quesList.get(position);
                        quesId = questionItem.questionId;
                        loadAnswer(questionItem.label, questionItem.question, questionItem.marks, dataHelper.getAnswer(questionItem.questionId));

                        updateBookmarkColor();
                    }

                    updateNavButtons();
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                                        Log.d(TAG, "setting zoom as 300");
                                        webView.zoomIn();
                                        webView.zoomOut();
                                        webView.scrollTo(0, 0);
                                    }
                                }
                            },
                            100);
                }

            }
        });

        // Each branch below follows the same pattern: query rows for the mode, build one list item
        // per row, set up the WebView, apply text zoom, then render the question passed in through
        // the intent.
        if (type.equals("bookmarks")) {

            rows.clear();
            bookmarkItems.clear();
            // Bookmarked answers are filtered by the "subject_id" extra.
            rows = dataHelper.getBookmarkedAnswers(getIntent().getStringExtra("subject_id"));

            for (int i = 0; i < rows.size(); i++) {

                UserRecord userRecord = new UserRecord();
                userRecord.marks = rows.get(i).get("marks");
                userRecord.notes = rows.get(i).get("notes");
                userRecord.question = rows.get(i).get("question");
                // Each row costs one extra database lookup to turn its qp_id into a paper date.
                userRecord.qpDate = dataHelper.getQuestionPaperDate(rows.get(i).get("qp_id"));
                userRecord.qpId = rows.get(i).get("qp_id");
                userRecord.questionId = rows.get(i).get("question_id");

                bookmarkItems.add(userRecord);

            }
            Log.d(TAG, "onCreate: boookmarks count" + bookmarkItems.size());

            // The first screen renders from the intent's ques_no, ques and marks extras, not from
            // bookmarkItems, so the caller's position extra must point at the same row.
            String answer = dataHelper.getAnswer(quesId);
            configureWebView();
            // Text zoom is a percentage: with no saved "TTZ" value (0) text renders at 300, and a
            // saved 150 renders at 150.
            webView.getSettings().setTextZoom(textZoom == 0 ? 300 : textZoom);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            loadAnswer(quesNo, question, marks, answer);
        } else if (type.equals("imp_bookmarks")) {

            rows.clear();
            bookmarkItems.clear();
            // Same steps as the "bookmarks" branch, but rows come from the important-bookmark
            // query.
            rows = dataHelper.getImportantBookmarks(getIntent().getStringExtra("subject_id"));

            for (int i = 0; i < rows.size(); i++) {

                UserRecord userRecord = new UserRecord();
                userRecord.marks = rows.get(i).get("marks");
                userRecord.notes = rows.get(i).get("notes");
                userRecord.question = rows.get(i).get("question");
                userRecord.qpDate = dataHelper.getQuestionPaperDate(rows.get(i).get("qp_id"));
                userRecord.qpId = rows.get(i).get("qp_id");
                userRecord.questionId = rows.get(i).get("question_id");

                bookmarkItems.add(userRecord);
                // The bookmark button reads the shown row's flag from quesList, as in the other modes.
                QuestionItem questionItem = new QuestionItem();
                questionItem.isBookmarked = rows.get(i).get("is_bookmarked");
                quesList.add(questionItem);

            }
            Log.d(TAG, "onCreate: boookmarks count" + bookmarkItems.size());

            String answer = dataHelper.getAnswer(quesId);
            configureWebView();
            webView.getSettings().setTextZoom(textZoom == 0 ? 300 : textZoom);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            loadAnswer(quesNo, question, marks, answer);
        } else if (type.equals("moduleWise")) {

            rows.clear();
            quesList.clear();

            Log.d("PaperWiseQuesListAct", "WebViewActivity qpId=" + qpId);
            Log.d("ModuleWiseWeb", "moduleId=" + getIntent()
                    .getStringExtra("moduleId"));

            // Module mode keys its query on the "moduleId" extra.
            rows = dataHelper.getAnswersByModule(getIntent().getStringExtra("moduleId"));

            for (int i = 0; i < rows.size(); i++) {

                QuestionItem paperItem = new QuestionItem();
                paperItem.subjectId = rows.get(i).get("subject_id");
                paperItem.label = rows.get(i).get("label");
                paperItem.question = rows.get(i).get("question");
                Log.d("ModuleWiseWeb", "question=" + rows.get(i).get("question"));
                paperItem.marks = rows.get(i).get("marks");
                paperItem.questionId = rows.get(i).get("question_id");
                paperItem.isBookmarked = rows.get(i).get("is_bookmarked");

                quesList.add(paperItem);

            }

            String answer = dataHelper.getAnswer(quesId);
            configureWebView();
            webView.getSettings().setTextZoom(textZoom == 0 ? 300 : textZoom);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            loadAnswer(quesNo, question, marks, answer);
        } else if (type.equals("sample_answer")) {

            rows.clear();
            quesList.clear();

            // The sample-answer list is scoped by the product_id extra; each item also keeps its
            // own qp_id and product_id so buildIntent can pass them on.
            rows = dataHelper.getSampleAnswers(productId);


            for (int i = 0; i < rows.size(); i++) {

                QuestionItem questionItem = new QuestionItem();
                questionItem.subjectId = rows.get(i).get("subject_id");
                questionItem.label = rows.get(i).get("label");
                Log.d("Sample answer", "async label" + rows.get(i).get("label"));
                questionItem.question = rows.get(i).get("question");
                questionItem.marks = rows.get(i).get("marks");
                questionItem.questionId = rows.get(i).get("question_id");
                questionItem.qpId = rows.get(i).get("qp_id");
                questionItem.productId = rows.get(i).get("product_id");

                quesList.add(questionItem);
            }

            Log.d("Sample answer", "WebView quesAnsModelList.size=" + quesList.size());

            configureWebView();
            webView.getSettings().setTextZoom(textZoom == 0 ? 300 : textZoom);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            // The first answer in this mode comes from the sample-answer store, matching what
            // Prev/Next and loadAnswer read in this mode.
            String answer = dataHelper.getSampleAnswer(quesId);
            loadAnswer(quesNo, question, marks, answer);

        } else if (type.equals("frequentQuestions")) {

            rows.clear();

            Log.d("FrequentQuestionsAct", "type.equals frequent");

            quesList.clear();

            Log.d("PaperWiseQuesListAct", "WebViewActivity qpId=" + qpId);
            Log.d("ModuleWiseWeb", "moduleId=" + getIntent()
                    .getStringExtra("moduleId"));

            // This mode reads the subject from the "subjectId" extra, not the "subject_id" key
            // used by the bookmark modes.
            rows = dataHelper.getRepeatedAnswers(getIntent()
                    .getStringExtra("subjectId"));

            for (int i = 0; i < rows.size(); i++) {

                QuestionItem paperItem = new QuestionItem();
                paperItem.subjectId = rows.get(i).get("subject_id");
                paperItem.label = rows.get(i).get("label");
                paperItem.question = rows.get(i).get("question");
                paperItem.marks = rows.get(i).get("marks");
                paperItem.questionId = rows.get(i).get("question_id");
                paperItem.isBookmarked = rows.get(i).get("is_bookmarked");

                quesList.add(paperItem);

            }

            String answer = dataHelper.getAnswer(quesId);
            configureWebView();
            webView.getSettings().setTextZoom(textZoom == 0 ? 300 : textZoom);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            loadAnswer(quesNo, question, marks, answer);
        } else {

            rows.clear();
            quesList.clear();

            Log.d("PaperWiseQuesListAct", "WebViewActivity qpId=" + qpId);

            // Fallback for any other type value: rows come from the question paper named by the
            // qp_id extra.
            rows = dataHelper.getAnswersByQuestionPaper(qpId);

            for (int i = 0; i < rows.size(); i++) {

                QuestionItem paperItem = new QuestionItem();
                paperItem.subjectId = rows.get(i).get("subject_id");
                paperItem.label = rows.get(i).get("label");
                paperItem.question = rows.get(i).get("question");
                paperItem.marks = rows.get(i).get("marks");
                paperItem.questionId = rows.get(i).get("question_id");
                paperItem.isBookmarked = rows.get(i).get("is_bookmarked");

                quesList.add(paperItem);

            }

            String answer = dataHelper.getAnswer(quesId);
            configureWebView();
            webView.getSettings().setTextZoom(textZoom == 0 ? 300 : textZoom);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            loadAnswer(quesNo, question, marks, answer);

        }

        // Opens the theme and font-size bottom sheet built by showDisplayOptions.
        TextView displayOptTextView = (TextView) findViewById(R.id.display_opt);

        displayOptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayOptions(WebViewActivity.this);
            }
        });
        // Sample answers have no bookmark state, so the initial bookmark colour is set only in the
        // other modes.
        if (!type.equals("sample_answer")) {
            updateBookmarkColor();
        }

        // Bookmark toggle: it is blocked for sample answers, only removes in the bookmarks list,
        // and toggles the flag of the shown quesList item everywhere else.
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("sample_answer")) {
                    Snackbar.make(findViewById(R.id.activity_web_view_root), getString(R.string.no_subscription_no_bookmark), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Removing a bookmark from the bookmarks list updates the database, syncs the
                    // "0" flag and then closes the screen.
                    if (type.equals("bookmarks")) {
                        dataHelper.updateBookmark("0", null, quesId);
                        bookmarkSyncer.saveBookmark(quesId, null, "0");
                        finish();
                    } else {
                        // The flag is a string: "0" means not bookmarked, and any other value is
                        // treated as bookmarked, both here and in updateBookmarkColor.
                        QuestionItem questionItem = quesList.get(position);
                        if (questionItem.isBookmarked.equals("0")) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(WebViewActivity.this);
                            View view = getLayoutInflater()
                                    .inflate(R.layout.bookmark_dialog_layout, null);

                            builder.setView(view);

                            EditText bookmarkEditText = (EditText) view.findViewById(R.id.note);

                            builder.setPositiveButton("Add", new WebViewNoteClickListener
                                    (WebViewActivity.this, bookmarkEditText));
                            builder.setNegativeButton("Skip", new EmptyDialogClickListener
                                    (WebViewActivity.this));

                            builder.create();
                            builder.show();
                            // The database and the in-memory flag are set to "1" as soon as the
                            // dialog appears, whether the user then picks Add or Skip.
                            dataHelper.updateBookmark("1", null, quesId);
                            questionItem.isBookmarked = "1";
                            bookmarkView.setTextColor(ContextCompat.getColor(WebViewActivity.this,
                                    R.color.colorAccent));
                        } else {

                            // Un-bookmarking writes "0" locally, keeps the list item in step for
                            // later colour updates, and sends the change through ContentSync.
                            dataHelper.updateBookmark("0", null, quesId);
                            questionItem.isBookmarked = "0";
                            bookmarkSyncer.saveBookmark(quesId, null, "0");
                            bookmarkView.setTextColor(ContextCompat.getColor(WebViewActivity.this,
                                    R.color.grey_700));
                        }
                    }
                }


            }
        });

        updateNavButtons();

        // The cast assumes the manifest declares SSRApplication as the application class; it
        // provides the Analytics tracker.
        SSRApplication application = (SSRApplication) getApplication();
        tracker = application.getTracker();

        // "&cd" is the Analytics screen-name parameter; it is set before the screen-view hit so
        // the hit is attributed to "Web view".
        tracker.set("&cd", "Web view");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so the calligraphy interceptor registered through ViewPump can
        // change views as they are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Colours the bookmark label accent for bookmarked and grey for not bookmarked, based on the
     * mode and the current item.
     */
    public final void updateBookmarkColor() {

        if (type.equals("bookmarks")) {
            bookmarkView.setTextColor(ContextCompat.getColor(WebViewActivity.this,
                    R.color.colorAccent));
        } else {

            // In "imp_bookmarks" mode the colour is left as it is; every other non-bookmarks mode
            // reads the flag at quesList[position].
            if (!type.equals("imp_bookmarks")) {

                if (!quesList.get(position).isBookmarked.equals("0")) {
                    bookmarkView.setTextColor(ContextCompat.getColor(WebViewActivity.this,
                            R.color.colorAccent));
                } else {
                    bookmarkView.setTextColor(ContextCompat.getColor(WebViewActivity.this,
                            R.color.grey_700));
                }

            }
        }
    }

    /**
     * Hides Prev on the first entry and Next on the last one, using the size of rows as the list
     * length.
     */
    public final void updateNavButtons() {
        int size = rows.size();
        if (position == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        // Example: with 5 rows, position 4 hides Next while position 0 hides Prev; with a single
        // row both are hidden.
        if (position == size - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Static so the theme listeners can be handed the activity; each theme listener also receives
     * the dialog.
     */
    public static void showDisplayOptions(WebViewActivity activity) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, 0);
        View bottomSheetView = activity.getLayoutInflater().inflate(R.layout.content_ssreader, null);

        bottomSheetView.findViewById(R.id.light).setOnClickListener(new ThemeZeroClickListener(activity,
                bottomSheetDialog));
        bottomSheetView.findViewById(R.id.dark).setOnClickListener(new ThemeOneClickListener(activity, bottomSheetDialog));
        bottomSheetView.findViewById(R.id.sepia).setOnClickListener(new ThemeTwoClickListener(activity, bottomSheetDialog));

        WebSettings settings = activity.webView.getSettings();

        SeekBar fontSizeSeekBar = ((SeekBar) bottomSheetView.findViewById(R.id.font_size));
        // Maps text zoom percent to a seek-bar step of 50 percent above 100, using integer
        // division: 300 gives 4, 100 gives 0, and 175 gives 1.
        activity.fontSize = (settings.getTextZoom() - 100) / 50;
        fontSizeSeekBar.setProgress(activity.fontSize);
        // The listener gets the live WebSettings, so moving the bar can change the text zoom of
        // the page on screen.
        fontSizeSeekBar.setOnSeekBarChangeListener(new TextZoomSeekBarListener(activity, settings));

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Builds the page from the given header fields and answer, then injects the database answer
     * for quesId into the element with id math and queues a MathJax typeset.
     */
    public final void loadAnswer(String quesNo, String question, String marks, String answer) {
        Log.d("Sample answer", "WebView called");
        String finalAnswer = answer;
        // A null or empty answer is replaced by a fixed notice so the page is never blank below
        // the question.
        if (answer == null || answer.equals("")) {
            finalAnswer = "This answer is currently unavailable. We are working on getting it." +
                    " Keep syncing your app at regular intervals to make sure your answers are updated with our database. If" +
                    " we've published this one, it'll be downloaded too.";
        }
        Log.d("WebViewActivity", "question=" + question);
        String label = quesNo;
        // quesNo must not be null; an empty label gets no spacer, while a label such as "Q. " gets
        // a non-breaking-space gap before the question text.
        if (quesNo.length() != 0) {
            label = label + " &nbsp; ";
        }
        // The question block is raw HTML: the label, question and marks (followed by "M") are
        // joined unescaped, and the answer HTML follows after a rule.
        String questionHTML = "<div class = \"question\"> " + label + question +
                "</br><span style='margin-left:91%'>" +marks+
                "M</span><hr></div><br/>" + finalAnswer;

        String ansAccToType;

        // This second lookup uses the quesId field, not the answer argument, so quesId must
        // already point at the shown question when this runs.
        if(type.equals("sample_answer")){
            ansAccToType = dataHelper.getSampleAnswer(quesId);
        }else{
            ansAccToType = dataHelper.getAnswer(quesId);
        }

        Log.d(TAG, "answer=" + ansAccToType);

        setTitle("Answer");



        // The network check only decides where MathJax is loaded from; both paths render the same
        // question HTML.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {

            // Online path: MathJax is loaded from a public CDN as a deferred, async script.
            StringBuilder markupBuilder = new StringBuilder("<html><head>" +
                    "<script type=\"text/javascript\" defer async src=\"" +
                    "https://cdnjs.cloudflare.com/ajax/libs/mathjax/2.7.1/" +
                    "MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>");


            // The base URL set below makes "main.css" resolve to the app's assets folder; body
            // text takes the current theme's colour.
            markupBuilder.append("<link href=\"main.css\"" +
                            "type=\"text/css\" rel=\"stylesheet\" />")
                    .append(" <style> body{color: ")
                    .append(ReaderTheme.textColor)
                    .append("; padding-left:25px;padding-right:25px;}</style>");


            markupBuilder.append("</head><body text=")
                    .append(ReaderTheme.textColor)
                    .append(">")
                    .append(questionHTML).append("</body></html>");

            String html = markupBuilder.toString();


            // loadDataWithBaseURL with the asset base lets the page reference bundled files by
            // relative path.
            webView.loadDataWithBaseURL("file:///android_asset/", html,
                    "text/html;charset=utf-8", "UTF-8", null);

            // JSONObject.quote turns the TeX-wrapped answer into a valid JavaScript string
            // literal, escaping quotes and backslashes so the answer text cannot break out of the
            // string.
            webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML=" +
                    JSONObject.quote("\\[" + ansAccToType + "\\]") + ";", null);
            // Queues a typeset pass so MathJax renders any TeX now present in the page once its
            // script has loaded.
            webView.evaluateJavascript("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);",
                    null);

        } else {

            // Offline path: a small page that configures MathJax and loads it from the bundled
            // assets.
            String MathJaxJS = "<script type='text/x-mathjax-config'>" +
                    "MathJax.Hub.Config({ showMathMenu: false," +
                    " jax: ['input/TeX','output/HTML-CSS']," +
                    " extensions: ['tex2jax.js','toMathML.js']," +
                    " TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] }," +
                    " });" +
                    "</script>" +
                    "<script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>" +

                    "<script type='text/javascript'>" +
                    "getLiteralMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathML(''); return mml;};" +
                    "getEscapedMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathMLquote(getLiteralMML()); return mml;}" +
                    "</script>" +

                    "<span id='math'></span><pre><span id='mmlout'></span></pre>";


            // This page is loaded under a different base URL and is then replaced by the full page
            // loaded further below.
            webView.loadDataWithBaseURL("http://bar/", MathJaxJS, "text/html", "utf-8", "");

            // The full offline page also uses the bundled MathJax, with automatic line breaking
            // sized to the container.
            StringBuilder markupBuilder = new StringBuilder("<html><head>" +
                    "<script type='text/x-mathjax-config'>" +
                    "MathJax.Hub.Config({ linebreaks: { automatic: true, width: 'container' }, showMathMenu: false," +
                    " jax: ['input/TeX','output/HTML-CSS']," +
                    " extensions: ['tex2jax.js']," +
                    " TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] } });" +
                    "</script>" +
                    "<script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>");

            markupBuilder.append("<link href=\"main.css\"") 
                    .append("type=\"text/css\" rel=\"stylesheet\" />")
                    .append(" <style> body{color: ")
                    .append(ReaderTheme.textColor)
                    .append("; padding-left:25px;padding-right:25px;}</style>");

            markupBuilder.append("</head><body>")
                    .append(questionHTML).append("</body></html>");

            String html = markupBuilder.toString();

            // As in the online path, the asset base URL lets main.css and the bundled MathJax
            // resolve.
            webView.loadDataWithBaseURL("file:///android_asset/", html,
                    "text/html;charset=utf-8", "UTF-8", null);

            // Same answer injection and typeset queue as the online path, run against the page
            // just loaded.
            webView.evaluateJavascript("javascript:document.getElementById('math').innerHTML=" +
                    JSONObject.quote("\\[" + ansAccToType + "\\]") + ";", null);
            webView.evaluateJavascript("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);",
                    null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so each resume is recorded as a new "Web view"
        // screen view.
        tracker.set("&cd", "Web view");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by every onCreate branch before the text zoom is applied and the first page is
     * loaded.
     */
    public void configureWebView() {
        // JavaScript is required both for MathJax and for the evaluateJavascript calls in
        // loadAnswer.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Overview mode with a wide viewport fits wide pages to the screen width; an initial scale
        // of 0 leaves the starting zoom to the WebView.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's up arrow closes this screen; the event is still passed on to the
        // superclass.
        if (i == android.R.id.home) {
            finish();
        }
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Builds an intent that reopens this screen on the current position, copying the shown item's
     * details into the extras that onCreate reads.
     */
    public static Intent buildIntent(WebViewActivity webViewActivity) {
        Intent webIntent = new Intent(webViewActivity, WebViewActivity.class);

        if (webViewActivity.type.equals("bookmarks") || webViewActivity.type.equals("imp_bookmarks")) {
            // These two modes keep their rows in bookmarkItems, as Prev/Next read them.
            UserRecord userRecord = webViewActivity.bookmarkItems.get(webViewActivity.position);
            // Copying all of the current intent's extras keeps type, subject_id and ques_no, so
            // the reopened screen rebuilds the same bookmark list.
            webIntent.putExtras(webViewActivity.getIntent());
            webIntent.putExtra("ques_id", userRecord.questionId);
            webIntent.putExtra("ques", userRecord.question);
            webIntent.putExtra("marks", userRecord.marks);
            webIntent.putExtra("position", webViewActivity.position);
            return webIntent;
        }
        QuestionItem questionItem = webViewActivity.quesList.get(webViewActivity.position);

        // Sample answers keep their own type and pass product_id and qp_id from the item, so
        // onCreate can rerun the same product query.
        if (webViewActivity.type.equals("sample_answer")) {
            webIntent.putExtra("ques_no", questionItem.label);
            webIntent.putExtra("ques_id", questionItem.questionId);
            Log.d("Sample answer", "ques_id=" + questionItem.questionId + " product_id=" +
                    questionItem.productId);
            webIntent.putExtra("ques", questionItem.question);
            webIntent.putExtra("marks", questionItem.marks);
            webIntent.putExtra("position", webViewActivity.position);
            webIntent.putExtra("product_id", questionItem.productId);
            webIntent.putExtra("qp_id", questionItem.qpId);
            webIntent.putExtra("type", webViewActivity.type);

        } else {
            // Other modes reopen without an animation, and CLEAR_TOP lets an existing instance in
            // the back stack be reused.
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            webIntent.putExtra("ques_no", questionItem.label);
            webIntent.putExtra("ques_id", questionItem.questionId);
            webIntent.putExtra("ques", questionItem.question);
            webIntent.putExtra("marks", questionItem.marks);
            webIntent.putExtra("position", webViewActivity.position);
            // qp_id here comes from the activity field rather than the item, because the default
            // branch of onCreate queries by paper.
            webIntent.putExtra("qp_id", webViewActivity.qpId);
            webIntent.putExtra("bookmark", questionItem.isBookmarked);
            // The type is always forced to defaultType, so the reopened screen takes the
            // question-paper branch of onCreate whatever mode this one was in.
            webIntent.putExtra("type", defaultType);
        }
        return webIntent;
    }
}
