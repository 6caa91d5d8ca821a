/*
 * Drives the subject lists on the main screen's tabs and the screens they open: solved answers
 * with their papers and questions, and the device check on a subscription. It also covers viva on
 * another device, answers without a module, downloading, opening and deleting paper images,
 * syllabus modules, and books. Most tests start from AppRun.startSubscribed, tap a row, follow the
 * started activity with AppRun.next, and read the filled list with AppRun.rows. The device is
 * switched by setting Build.MODEL through ShadowBuild. Results are checked against the local
 * AppDatabase, preferences, files under the app's external files directory, and the views.
 */
package app.ui.papers;

import static com.sylavex.study.resources.AppRun.next;
import static com.sylavex.study.resources.AppRun.rows;
import static com.sylavex.study.resources.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.RequestPermission;

import app.database.AppDatabase;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubjectListAdapterTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    private static AlertDialog dialogTitled(String title) {
        AppRun.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the adapter's
            // progress dialog could satisfy the wait. The title must match exactly.
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Switches the bottom bar to resources, pages the ViewPager to the given tab index, and
     * returns that tab's list once it is filled.
     */
    private static RecyclerView resources(MainActivity main, int tab, int list) {
        rows(main, R.id.viva_recycler); // both tabs of the main screen have loaded
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationBar)).setSelectedItemId(R.id.resources);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return rows(main, list);
    }

    @Test
    public void solvedAnswersOfTheTappedSubjectAreStoredAndListed() {
        MainActivity main = AppRun.startSubscribed();
        // Child 1 is Data Structures, subject 101. Its solved answers are stored before the papers
        // list opens, which the count below shows.
        rows(main, R.id.solutions_recycler).getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        Activity papers = next(main);
        assertEquals("Data Structures", papers.getTitle().toString());
        // A count of 1 for subject 101 shows that the tap stored the paper locally.
        assertEquals(1, new AppDatabase(main).countQuestionPapers("101"));
        RecyclerView list = rows(papers, R.id.qp_list_recycler);
        assertEquals("May 2019", text(list.getChildAt(0), R.id.date_text));

        list.getChildAt(0).findViewById(R.id.qp_layout).performClick();
        RecyclerView questions = rows(next(papers), R.id.questions_recycler);
        assertEquals("1a", text(questions.getChildAt(1), R.id.question_number));
        assertEquals("Convert the infix expression A + B * C - D to postfix.", text(questions.getChildAt(1), R.id.question));
    }

    @Test
    public void anotherDeviceIsAskedOnceThenRefusedAndFailuresAreShown() {
        // Robolectric's default model is kept so that the first device can be restored further
        // down.
        String firstDevice = Build.MODEL;
        MainActivity main = AppRun.startSubscribed();
        RecyclerView subjects = rows(main, R.id.solutions_recycler);
        SubjectListAdapter adapter = (SubjectListAdapter) subjects.getAdapter();
        subjects.getChildAt(0).findViewById(R.id.subjects_layout).performClick();
        // The first tap registers this model for the subscription. next consumes that start, so
        // later checks only see new ones.
        next(main);

        // Status 3: another device may take the subscription over, once.
        ShadowBuild.setModel("Second phone");
        subjects.getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        AlertDialog ask = dialogTitled("WARNING");
        // While the warning is up, no download is running and nothing is stored for subject 101.
        assertFalse(adapter.progressDialog.isShowing());
        assertEquals(0, new AppDatabase(main).countQuestionPapers("101"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting writes is_new_device as the string "true" into the default preferences, not as
        // a boolean.
        AppRun.waitUntil(() -> "true".equals(PreferenceManager.getDefaultSharedPreferences(main).getString("is_new_device", "")));
        subjects.getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        // After the takeover, the same tap opens subject 101 on the new model.
        assertEquals("101", next(main).getIntent().getStringExtra("subject_id"));

        // Status 4: the first device is refused from now on.
        ShadowBuild.setModel(firstDevice);
        subjects.getChildAt(2).findViewById(R.id.subjects_layout).performClick();
        dialogTitled("Oops!");
        // The refused model gets the "Oops!" dialog and stores no papers for subject 102.
        assertEquals(0, new AppDatabase(main).countQuestionPapers("102"));

        // A refused request (a stale auth key) closes the dialog and says so.
        ShadowBuild.setModel("Second phone");
        // A stale auth key makes the server refuse the download. The adapter then shows a snackbar
        // and must close its progress dialog.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("auth_key", "stale").commit();
        subjects.getChildAt(2).findViewById(R.id.subjects_layout).performClick();
        // snackbar_text exists only once a Snackbar is shown, so findViewById returns null until
        // then.
        AppRun.waitUntil(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Couldn't download. Please try again.", text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        assertFalse(adapter.progressDialog.isShowing());
    }

    @Test
    public void vivaOnAnotherDeviceAsksAndOpensNothing() {
        MainActivity main = AppRun.startSubscribed();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        RecyclerView viva = rows(main, R.id.viva_recycler);
        viva.getChildAt(0).findViewById(R.id.subjects_layout).performClick();
        next(main);

        ShadowBuild.setModel("Second phone");
        viva.getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        dialogTitled("WARNING");
        // peekNextStartedActivity does not consume the intent. null here means the viva tap on the
        // second model started nothing after the earlier start was consumed.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(((SubjectListAdapter) viva.getAdapter()).progressDialog.isShowing());
    }

    @Test
    public void aQuestionWithoutAModuleIsStoredWithoutOne() {
        AppRun.signUp("modules.one@mail.example");
        // Product 45 is used because its subject 131 holds a question without a module.
        AppRun.SERVER.grantSubscription("modules.one@mail.example", "45");
        MainActivity main = AppRun.mainScreen("45");
        View row = rows(main, R.id.solutions_recycler).getChildAt(1);
        assertEquals("Theory of Computation", text(row, R.id.subject_name));
        row.findViewById(R.id.subjects_layout).performClick();
        next(main);
        Cursor answers = new AppDatabase(main).getReadableDatabase().rawQuery(
                "SELECT module_label FROM answers WHERE subject_id = '131' ORDER BY question_id", null);
        answers.moveToFirst();
        assertEquals("Module 1", answers.getString(0)); // 9019
        answers.moveToNext();
        // A missing module is stored as SQL NULL, so getString returns null rather than an empty
        // label.
        assertNull(answers.getString(0)); // 9020 has no module
        answers.close();
    }

    @Test
    public void questionPaperImagesAreDownloadedOpenedAndDeleted() {
        MainActivity main = AppRun.startSubscribed();
        RecyclerView subjects = resources(main, 0, R.id.qp_recycler);
        subjects.getChildAt(0).findViewById(R.id.download_fab).performClick();
        // Without storage permission, the download button opens RequestPermission instead of
        // downloading.
        RequestPermission permission = (RequestPermission) next(main);
        permission.findViewById(R.id.allow_access_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric delivers no permission result on its own, so the test grants the permission
        // and calls the callback itself. The grant result 0 is PackageManager.PERMISSION_GRANTED.
        permission.onRequestPermissionsResult(1232, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());

        // With permission, the subject row's button downloads all of its papers into a folder
        // named after the subject; two files mean it is done.
        subjects.getChildAt(0).findViewById(R.id.download_fab).performClick();
        File maths = new File(main.getExternalFilesDir(null), ".Sylavex/Engineering Mathematics III");
        AppRun.waitUntil(() -> maths.list() != null && maths.list().length == 2);
        // The row's download count is only recomputed when the row is rebound, so the adapter is
        // notified and the looper idled before the text is read.
        subjects.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All downloaded", text(subjects.getChildAt(0), R.id.download_count));

        subjects.getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        Activity list = next(main);
        RecyclerView papers = rows(list, R.id.qp_list_recycler);
        assertEquals("Dec 2018 (old)", text(papers.getChildAt(1), R.id.date_text));
        // A single paper's button saves one file named after its date label, "Dec 2018 (old)".
        papers.getChildAt(1).findViewById(R.id.download_fab).performClick();
        File ds = new File(main.getExternalFilesDir(null), ".Sylavex/Data Structures");
        AppRun.waitUntil(() -> new File(ds, "Dec 2018 (old)").exists());
        shadowOf(Looper.getMainLooper()).idle();
        papers.getChildAt(1).findViewById(R.id.qp_layout).performClick();
        Activity viewer = next(list);
        // The viewer loads the stored file by its local path, which is read back through
        // Robolectric's record of the last loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.imageWebView)).getLastLoadDataWithBaseURL().data.contains(".Sylavex/Data Structures/Dec 2018 (old)"));
        // back_btn moves the viewer to the neighbouring paper, May 2019: it downloads that file
        // and shows its date.
        viewer.findViewById(R.id.back_btn).performClick();
        AppRun.waitUntil(() -> new File(ds, "May 2019").exists());
        assertEquals("May 2019", text(viewer.getWindow().getDecorView(), R.id.paper_date_text));

        // The list's delete-all menu item asks for confirmation. Confirming removes the subject's
        // whole folder.
        shadowOf(list).clickMenuItem(R.id.delete_all_subject);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ds.exists());
    }

    @Test
    public void syllabusModulesOfASubjectShowTheirContent() {
        MainActivity main = AppRun.startSubscribed();
        // Row 1 of the syllabus tab opens the subject's modules, and module 1 is Trees.
        resources(main, 1, R.id.syllabus_recycler).getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        RecyclerView modules = rows(next(main), R.id.modules_recycler);
        assertEquals("Trees", text(modules.getChildAt(1), R.id.module_name));
        assertEquals("Traversals, binary search trees, AVL rotations.", text(modules.getChildAt(1), R.id.module_content));
    }

    @Test
    public void booksOfASubjectShowDetailsReviewsAndAmazonSearch() {
        MainActivity main = AppRun.startSubscribed();
        resources(main, 2, R.id.subjects_recycler).getChildAt(0).findViewById(R.id.subjects_layout).performClick();
        Activity books = next(main);
        RecyclerView list = rows(books, R.id.books_recycler);
        assertEquals("R. K. Iyer", text(list.getChildAt(0), R.id.book_author));
        list.getChildAt(0).findViewById(R.id.book_layout).performClick();
        Activity details = next(books);
        // Book details arrive after the screen opens, so the test waits for a non-empty ISBN
        // before comparing it.
        AppRun.waitUntil(() -> text(details.getWindow().getDecorView(), R.id.isbn).length() > 0);
        assertEquals("9780000000011", text(details.getWindow().getDecorView(), R.id.isbn));
        assertEquals("Worked examples on Laplace transforms and Fourier series.", text(details.getWindow().getDecorView(), R.id.description));
        ((TabLayout) details.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertEquals("Clear worked examples.", text(rows(details, R.id.review_recycler).getChildAt(0), R.id.review_user_comment));

        // The buy button opens a store search whose keywords are the book's ISBN.
        details.findViewById(R.id.buy_now_book_description).performClick();
        assertEquals("https://www.amazon.in/gp/search/tag=YOUR_AFFILIATE_TAG&keywords=9780000000011",
                shadowOf(details).getNextStartedActivity().getDataString());
    }
}
