/*
 * Feeds data messages straight into SSRListenerService and checks the notifications it posts. A
 * message with a title and content must give a notification whose tap opens
 * ViewNotificationsActivity, showing the title and the HTML content in its WebView. A message
 * missing either field must post nothing. Posted notifications are read back through Robolectric's
 * shadow NotificationManager.
 */
package com.sylavex.study.resources.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.ViewNotificationsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSRListenerServiceTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Takes keys and values in turn, e.g. push("title", "A", "content", "B"), and puts them beside
     * from=/topics/all; an odd count throws at entries[i + 1].
     */
    private static void push(String... entries) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/all");
        for (int i = 0; i < entries.length; i += 2) {
            bundle.putString(entries[i], entries[i + 1]);
        }
        Robolectric.setupService(SSRListenerService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void pushedMessageOpensOnTap() throws InterruptedException {
        push("title", "Exam timetable out", "content", "Sem 3 exams start on <b>12 May</b>");
        Thread.sleep(5); // a notification's id is the time in milliseconds
        push("title", "Results out", "content", "Sem 2 results are on the notice board");

        // The notification is found by its title, so the order in which getAllNotifications
        // returns them does not matter.
        Notification posted = shadowOf(notifications()).getAllNotifications().stream() // the older one
                .filter(n -> n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Exam timetable out")).findFirst().get();
        ViewNotificationsActivity view = (ViewNotificationsActivity) AppRun.launch(ViewNotificationsActivity.class,
                shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals("Exam timetable out", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        String page = shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The page is passed as the failure message, and the check needs the tags to arrive
        // unescaped.
        assertTrue(page, page.contains("Sem 3 exams start on <b>12 May</b>"));
    }

    @Test
    public void messageWithoutTitleOrContentPostsNothing() {
        // Each message lacks one of the two fields, so together they show that both are required.
        push("content", "no title");
        push("title", "no content");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
