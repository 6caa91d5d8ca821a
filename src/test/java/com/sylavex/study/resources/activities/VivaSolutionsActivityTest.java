/*
 * Tests the viva screen reached from the main screen's second tab: answers are downloaded, shown
 * one per ViewPager page, listed in a dialog, and still paged after rotation. Each test starts
 * with a subscribed user from AppRun and opens the second subject row of the viva list. It then
 * waits on the pager, since its adapter is set only after the data arrives.
 */
package com.sylavex.study.resources.activities;

import static com.sylavex.study.resources.AppRun.next;
import static com.sylavex.study.resources.AppRun.rows;
import static com.sylavex.study.resources.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VivaSolutionsActivityTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    @Test
    public void vivaAnswersAreDownloadedPagedAndListed() {
        MainActivity main = AppRun.startSubscribed();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Row 1 is the second subject; its viva set has two questions, which the dialog list
        // relies on.
        rows(main, R.id.viva_recycler).getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        VivaSolutionsActivity viva = (VivaSolutionsActivity) next(main);
        ViewPager pager = viva.findViewById(R.id.viewpager);
        // Both the adapter and a page view must exist before the first fragment's view is read.
        AppRun.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // Fragment 0 is the first page; its texts carry the "Q. " and "Ans. " prefixes.
        View page = viva.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Q. What is the time complexity of search in a balanced BST?", text(page, R.id.question));
        assertEquals("Ans. O(log n).", text(page, R.id.answer));

        // next_btn moves the pager from item 0 to item 1.
        page.findViewById(R.id.next_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
        page.findViewById(R.id.all_ques).performClick();
        // all_ques opens the question list dialog asynchronously, so the test waits until it is
        // showing.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog all = ShadowDialog.getLatestDialog();
        RecyclerView questions = all.findViewById(R.id.content_all_viva_questions_recycler_view);
        // Two rows means both of the subject's questions are listed.
        AppRun.waitUntil(() -> questions.getChildCount() == 2);
        assertEquals("Q. Which data structure does BFS use?", text(questions.getChildAt(1), R.id.question));
        // Tapping row 0 moves the pager back to item 0; idling the looper for a second lets the
        // posted work run first.
        questions.getChildAt(0).findViewById(R.id.questions_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());

        // Nothing in the app starts the stand-alone list; started as an intent would, it lists the same questions.
        Activity list = AppRun.launch(AllVivaQuestionsListView.class,
                new Intent().putExtra("subject_id", "101").putExtra("subject_name", "Data Structures"));
        // Given subject "101" by intent, the stand-alone list shows the same second question at
        // row 1.
        assertEquals("Q. Which data structure does BFS use?",
                text(rows(list, R.id.content_all_viva_questions_recycler_view).getChildAt(1), R.id.question));
    }

    @Test
    public void vivaPagesStillTurnAfterRotation() {
        MainActivity main = AppRun.startSubscribed();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        rows(main, R.id.viva_recycler).getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        // The started intent is used to build the activity by hand, so the controller can recreate
        // it as a rotation would.
        AppRun.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<VivaSolutionsActivity> screen =
                Robolectric.buildActivity(VivaSolutionsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppRun.waitUntil(() -> screen.get().<ViewPager>findViewById(R.id.viewpager).getChildCount() > 0);
        // recreate destroys and rebuilds the activity, so the pager is looked up again from
        // screen.get(); the old view belongs to the destroyed instance.
        screen.recreate();
        ViewPager pager = screen.get().findViewById(R.id.viewpager);
        AppRun.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // Turning a page in the rebuilt activity checks that the new fragment's button reaches the
        // new pager.
        screen.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.next_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
    }
}
