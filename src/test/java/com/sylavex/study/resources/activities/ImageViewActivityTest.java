/*
 * Downloads two question papers and checks ImageViewActivity after storage permission is taken
 * back. The paper list is reached from the main screen's Resources tab. The viewer must ask for
 * permission once, through RequestPermission, and not again across a restart. Its back button
 * still moves to the other paper and downloads it. rows returns a screen's list and next the
 * activity a screen started.
 */
package com.sylavex.study.resources.activities;

import static com.sylavex.study.resources.AppRun.next;
import static com.sylavex.study.resources.AppRun.rows;
import static com.sylavex.study.resources.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    @Test
    public void withoutStoragePermissionThePaperIsAskedOnceAndStillSteps() {
        MainActivity main = AppRun.startSubscribed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The viva list is read first, so the main screen has loaded before the Resources tab is
        // selected.
        rows(main, R.id.viva_recycler);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationBar)).setSelectedItemId(R.id.resources);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the paper subjects is Data Structures, the folder checked below.
        rows(main, R.id.qp_recycler).getChildAt(1).findViewById(R.id.subjects_layout).performClick();
        Activity list = next(main);
        RecyclerView papers = rows(list, R.id.qp_list_recycler);
        // The download is written under the app's external files dir, in .Sylavex/Data Structures.
        papers.getChildAt(1).findViewById(R.id.download_fab).performClick();
        File ds = new File(main.getExternalFilesDir(null), ".Sylavex/Data Structures");
        AppRun.waitUntil(() -> new File(ds, "Dec 2018 (old)").exists());
        shadowOf(Looper.getMainLooper()).idle();

        // The user takes the permission back in Settings, opens the paper and backs out of the ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        papers.getChildAt(1).findViewById(R.id.qp_layout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // setup runs the viewer through create, start and resume, and the permission request
        // starts RequestPermission.
        ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup();
        assertEquals(RequestPermission.class.getName(),
                shadowOf(viewer.get()).getNextStartedActivity().getComponent().getClassName());
        viewer.pause().stop().restart().start().resume();
        // After the stop and restart cycle, no second permission request is started.
        assertNull(shadowOf(viewer.get()).getNextStartedActivity());

        // The back button loads the other paper, downloads it and updates paper_date_text to "May
        // 2019".
        viewer.get().findViewById(R.id.back_btn).performClick();
        AppRun.waitUntil(() -> new File(ds, "May 2019").exists());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 2019", text(viewer.get().getWindow().getDecorView(), R.id.paper_date_text));
    }
}
