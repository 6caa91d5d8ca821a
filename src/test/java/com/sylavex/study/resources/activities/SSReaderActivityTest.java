/*
 * Drives SSReaderActivity under Robolectric with the ShadowScriptsWebView shadow, so every math
 * script the reader evaluates can be read back. A subscribed main screen first opens the first
 * subject so its answers are downloaded. The reader is then launched by intent at question 9001,
 * stepped to the next question, and bookmarked on and off, with the local database checked after
 * each toggle.
 */
package com.sylavex.study.resources.activities;

import static com.sylavex.study.resources.AppRun.next;
import static com.sylavex.study.resources.AppRun.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.database.AppDatabase;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScriptsWebView.class)
public class SSReaderActivityTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /**
     * Reads the bookmarked answers AppDatabase returns for "100" and keeps only their question_id
     * values, in the order returned; an empty list means nothing is bookmarked.
     */
    private static List<String> bookmarked(SSReaderActivity reader) {
        List<String> ids = new ArrayList<>();
        for (HashMap<String, String> row : new AppDatabase(reader).getBookmarkedAnswers("100")) {
            ids.add(row.get("question_id"));
        }
        return ids;
    }

    @Test
    public void stepsToAnotherQuestionAndBookmarksThatOne() throws Exception {
        MainActivity main = AppRun.startSubscribed();
        rows(main, R.id.solutions_recycler).getChildAt(0).findViewById(R.id.subjects_layout).performClick();
        next(main); // the first subject's papers, their answers downloaded
        // Nothing in the app starts this reader; started as an intent would, at the first paper's first question.
        SSReaderActivity reader = AppRun.launch(SSReaderActivity.class, new Intent().putExtra("type", "qp")
                .putExtra("qp_id", "5001").putExtra("ques_id", "9001").putExtra("ques_no", "1a")
                .putExtra("ques", "Laplace").putExtra("marks", "5").putExtra("position", 1).putExtra("bookmark", "0"));
        WebView page = reader.findViewById(R.id.math_view);
        // The math view gets the stored answer wrapped in \[ and \]; LAPLACE is shared with
        // WebViewActivityTest, so both readers are checked against the same answer to 9001.
        assertEquals("\\[" + WebViewActivityTest.LAPLACE + "\\]", ShadowScriptsWebView.math(page));

        // Next moves from question 9001 to 9002, whose answer is an ordered list.
        reader.findViewById(R.id.next).performClick();
        assertEquals("\\[<ol><li>f is single-valued and bounded.</li><li>Finitely many discontinuities.</li>"
                + "<li>Finitely many maxima and minima.</li></ol>\\]", ShadowScriptsWebView.math(page));
        // On an unbookmarked question the tap opens a dialog, and its positive button saves the
        // bookmark.
        reader.findViewById(R.id.bookmark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets posted work finish before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only 9002 is listed, so the bookmark belongs to the question stepped to, not the one the
        // intent named.
        assertEquals(List.of("9002"), bookmarked(reader));
        reader.findViewById(R.id.bookmark).performClick(); // and off again
        // No dialog is confirmed on removal, and the row is already gone when read straight after
        // the tap.
        assertEquals(List.of(), bookmarked(reader));
    }
}
