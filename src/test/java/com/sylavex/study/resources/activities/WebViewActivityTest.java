/*
 * Tests the answer reader that renders questions into a WebView, reached from the first subject's
 * paper list and from its bookmark, important, frequent and module-wise lists. Helpers chain taps
 * through each list and use AppRun.next to take the activity each tap starts, while shown reads
 * the HTML last loaded into the reader. Bookmarks are checked in the reader and on the server for
 * ASHA, the user the subscribed start signs in. Offline bookmarks must wait in the local bookmarks
 * table until the app's next start sends them.
 */
package com.sylavex.study.resources.activities;

import static com.sylavex.study.resources.AppRun.next;
import static com.sylavex.study.resources.AppRun.rows;
import static com.sylavex.study.resources.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /**
     * Email of the user startSubscribed signs in; server bookmark lookups are keyed by it.
     */
    private static final String ASHA = "asha.rao@mail.example";
    /**
     * Stored answer to question 9001 as HTML; package-private so SSReaderActivityTest can compare
     * against it.
     */
    static final String LAPLACE = "<p>L{t f(t)} = -F'(s) with F(s) = 2/(s<sup>2</sup>+4), so L{t sin 2t} = 4s/(s<sup>2</sup>+4)<sup>2</sup>.</p>";

    /**
     * Robolectric's WebView shadow keeps the last loadDataWithBaseURL call, and its data is the
     * page HTML the reader built.
     */
    private static String shown(Activity reader) {
        return shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** The paper list of the first subject, its answers downloaded. */
    private static Activity papers(MainActivity main) {
        // Row 0 is the first subject; next returns the paper list once its answers are downloaded.
        rows(main, R.id.solutions_recycler).getChildAt(0).findViewById(R.id.subjects_layout).performClick();
        return next(main);
    }

    /** The reader at the given row of the first paper's question list. */
    private static Activity reader(Activity papers, int row) {
        // In the first paper's question list, row 1 is question 9001 (1a) and row 2 is 9002 (1b),
        // as the tests use them.
        rows(papers, R.id.qp_list_recycler).getChildAt(0).findViewById(R.id.qp_layout).performClick();
        Activity questions = next(papers);
        rows(questions, R.id.questions_recycler).getChildAt(row).findViewById(R.id.questions_layout).performClick();
        return next(questions);
    }

    /**
     * Confirms a bookmark with the given note, where "" saves an empty note; idling runs the
     * posted save.
     */
    private static void bookmark(Activity reader, String note) {
        reader.findViewById(R.id.bookmark).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note)).setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps link on from to open a list screen, then taps rowLayout in the given row of list, and
     * returns the reader that opens.
     */
    private static Activity open(Activity from, int link, int list, int row, int rowLayout) {
        from.findViewById(link).performClick();
        Activity screen = next(from);
        rows(screen, list).getChildAt(row).findViewById(rowLayout).performClick();
        return next(screen);
    }

    @Test
    public void readerShowsAnswersKeepsBookmarkNoteSizeAndTheme() {
        // Row 2 opens 1b; btnPrev then steps back to 1a, whose answer is LAPLACE.
        Activity reader = reader(papers(AppRun.startSubscribed()), 2);
        assertTrue(shown(reader).contains("1b &nbsp; <p>State Dirichlet's conditions"));
        assertTrue(shown(reader).contains("<li>Finitely many discontinuities.</li>"));
        reader.findViewById(R.id.btnPrev).performClick();
        assertTrue(shown(reader).contains("so L{t sin 2t} = 4s/(s<sup>2</sup>+4)<sup>2</sup>"));

        bookmark(reader, "learn this");
        // The note reaches the server asynchronously, keyed by question id 9001.
        AppRun.waitUntil(() -> "learn this".equals(AppRun.SERVER.bookmarks(ASHA).get("9001")));

        reader.findViewById(R.id.display_opt).performClick();
        View options = ShadowDialog.getLatestDialog().findViewById(R.id.font_size).getRootView();
        ((SeekBar) options.findViewById(R.id.font_size)).setProgress(3);
        // Seek bar progress 3 gives a text zoom of 250, applied at once to the open reader.
        assertEquals(250, ((WebView) reader.findViewById(R.id.webview)).getSettings().getTextZoom());
        // Choosing dark starts a new reader, which renders light body text and keeps the same
        // question and zoom.
        options.findViewById(R.id.dark).performClick();
        Activity dark = next(reader);
        assertTrue(shown(dark).contains("<body text=#EEEEEE>"));
        assertTrue(shown(dark).contains("so L{t sin 2t}"));
        assertEquals(250, ((WebView) dark.findViewById(R.id.webview)).getSettings().getTextZoom());
    }

    @Test
    public void studyListsOpenTheReaderAtTheirQuestion() {
        Activity papers = papers(AppRun.startSubscribed());
        bookmark(reader(papers, 1), "");
        // Bookmarks row 0 is the single bookmark just made, question 9001.
        Activity bookmarked = open(papers, R.id.bookmarks, R.id.bookmarks_recycler, 0, R.id.bookmarks_layout);
        assertEquals("9001", bookmarked.getIntent().getStringExtra("ques_id"));
        assertTrue(shown(bookmarked).contains("so L{t sin 2t}"));
        bookmarked.findViewById(R.id.display_opt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dark).performClick();
        Activity dark = next(bookmarked); // the same question, still from the Bookmarks list
        // The type extra stays "bookmarks", so the dark reader still steps through the bookmark
        // list.
        assertEquals("bookmarks", dark.getIntent().getStringExtra("type"));
        assertTrue(shown(dark).contains("<body text=#EEEEEE>") && shown(dark).contains("so L{t sin 2t}"));

        // Row 1 of the important list; its question id is read from the intent rather than fixed
        // by the test.
        Activity important = open(papers, R.id.important, R.id.imp_bookmarks_recycler, 1, R.id.bookmarks_layout);
        assertTrue(shown(important).contains("Find the Fourier series of f(x) = x"));
        bookmark(important, "from important");
        AppRun.waitUntil(() -> "from important".equals(AppRun.SERVER.bookmarks(ASHA).get(important.getIntent().getStringExtra("ques_id"))));

        papers.findViewById(R.id.frequent_layout).performClick();
        Activity frequentList = next(papers);
        // Row 2 of the frequent list shows how often the question was asked and the date of its
        // paper.
        View asked = rows(frequentList, R.id.frequent_question_recycler).getChildAt(2);
        assertEquals("2", text(asked, R.id.question_frequency));
        assertEquals("Dec 2019", text(asked, R.id.frequent_question_paper_date));
        asked.findViewById(R.id.frequent_question_list_layout).performClick();
        assertTrue(shown(next(frequentList)).contains("1 - e<sup>-t</sup>"));

        papers.findViewById(R.id.module_wise_layout).performClick();
        Activity modules = next(papers);
        assertEquals("Laplace Transform", text(rows(modules, R.id.modules_recycler).getChildAt(0), R.id.module_name));
        // Module row 0 and then question row 2 open 2a; btnPrev steps within the module back to
        // the Laplace question.
        Activity module = open(modules, R.id.module_layout, R.id.questions_recycler, 2, R.id.questions_layout);
        assertTrue(shown(module).contains("2a &nbsp; <p>Find the inverse Laplace transform"));
        module.findViewById(R.id.btnPrev).performClick();
        assertTrue(shown(module).contains("so L{t sin 2t}"));
    }

    @Test
    public void removedAndOfflineBookmarksReachTheServer() {
        MainActivity main = AppRun.startSubscribed();
        Activity papers = papers(main);
        bookmark(reader(papers, 1), "first");
        AppRun.waitUntil(() -> "first".equals(AppRun.SERVER.bookmarks(ASHA).get("9001")));
        Activity bookmarked = open(papers, R.id.bookmarks, R.id.bookmarks_recycler, 0, R.id.bookmarks_layout);
        bookmarked.findViewById(R.id.bookmark).performClick();
        // Tapping bookmark in the bookmarked reader removes it, and the server drops 9001.
        AppRun.waitUntil(() -> !AppRun.SERVER.bookmarks(ASHA).containsKey("9001"));
        papers.findViewById(R.id.bookmarks).performClick();
        Activity none = next(papers);
        // With nothing bookmarked, the reopened list shows its empty state.
        AppRun.waitUntil(() -> none.findViewById(R.id.no_bookmarks_found).getVisibility() == View.VISIBLE);

        // Offline, the bookmark waits in the local queue; the app's next start sends it.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Null active network info makes the app treat itself as offline; the old value is kept to
        // restore later.
        shadowOf(cm).setActiveNetworkInfo(null);
        bookmark(reader(papers, 2), "offline note");
        // Exactly one row waits in the local bookmarks table.
        assertEquals(1, queued(main));
        shadowOf(cm).setActiveNetworkInfo(network);
        // A fresh MainActivity start, with the network back, sends the queued note for 9002 and
        // empties the table.
        AppRun.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.waitUntil(() -> "offline note".equals(AppRun.SERVER.bookmarks(ASHA).get("9002")) && queued(main) == 0);
    }

    @Test
    @Config(shadows = ShadowScriptsWebView.class)
    public void sampleAnswersStepWithTheShownAnswerInTheirScript() throws Exception {
        AppRun.signUp("sample.reader@mail.example");
        // mainScreen("42") opens product 42's main screen for the new user; its SAMPLE ANSWERS
        // button leads to the sample list.
        MainActivity main = AppRun.mainScreen("42");
        AppRun.showing(main.getWindow().getDecorView(), "SAMPLE ANSWERS").performClick();
        Activity samples = next(main);
        rows(samples, R.id.questions_recycler).getChildAt(2).findViewById(R.id.questions_layout).performClick();
        Activity reader = next(samples);
        assertEquals("9002", reader.getIntent().getStringExtra("ques_id"));
        reader.findViewById(R.id.btnPrev).performClick();
        // The sample reader shows the answer through the math script, which the shadow records,
        // rather than through loadData.
        assertEquals("\\[" + LAPLACE + "\\]", ShadowScriptsWebView.math((WebView) reader.findViewById(R.id.webview)));
    }

    /**
     * Counts every row in the local bookmarks table, which holds bookmarks not yet sent.
     */
    private static int queued(Context context) {
        return (int) android.database.DatabaseUtils.queryNumEntries(
                new app.database.AppDatabase(context).getReadableDatabase(), "bookmarks");
    }
}
