/*
 * Tests CheckConnectivityService by running its intent handler directly, then checking the extras
 * it writes back onto the start intent and the timer task it schedules. run cancels the task so it
 * never fires on its own. The tests then call its run method to stand for the delayed check, once
 * online and once offline.
 */
package com.sylavex.study.resources.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckConnectivityServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the service on its own intent; returns the watch it scheduled, cancelled so that it never fires. */
    private CheckConnectivityService run(Intent start) {
        // The manifest must declare the service for this intent.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        CheckConnectivityService service = Robolectric.buildIntentService(CheckConnectivityService.class, start).create().get();
        service.onHandleIntent(start);
        // cancel returns true only for a task that was scheduled and has not yet run.
        assertTrue("the watch is scheduled", service.timerTask.cancel());
        return service;
    }

    @Test
    public void runSchedulesTheWatchAndEndsNormally() {
        Intent start = new Intent(app, CheckConnectivityService.class);
        CheckConnectivityService service = run(start);
        assertTrue(start.getBooleanExtra("is_connected", false));

        service.timerTask.run(); // as it runs six hours on, still online
        assertTrue(start.getBooleanExtra("should_logout", false));
        // Exactly one receiver is declared for CheckConnectivityReceiver; onReceive is then called
        // with the start intent and must complete without throwing.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(new Intent(app, CheckConnectivityReceiver.class), 0).size());
        new CheckConnectivityReceiver().onReceive(app, start);
    }

    @Test
    public void offlineRunAsksNoLogout() {
        // Null network info makes the device offline before the first check runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent start = new Intent(app, CheckConnectivityService.class);
        run(start).timerTask.run();
        assertFalse(start.getBooleanExtra("is_connected", true));
        assertFalse(start.hasExtra("should_logout"));
    }
}
