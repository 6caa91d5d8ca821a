/*
 * Tests CheckSubscriptionService, which compares the subscriptions stored on the phone with the
 * server and deletes the downloaded viva and answers of those that no longer match. Tests seed
 * local tables with insert and downloaded, or download through the app, then run the service's
 * handler inside AppRun.settled and count rows per subject. A lapsed subscription, or one moved to
 * another phone, loses its downloads; an active one keeps them, as does one the server answers 404
 * for.
 */
package com.sylavex.study.resources.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.sylavex.study.resources.AppRun;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import app.database.AppDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckSubscriptionServiceTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = new AppDatabase(app);

    /**
     * Takes alternating column-name and value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name, and insert's -1 result on failure is not
     * checked.
     */
    private void insert(String table, String... values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < values.length; i += 2) {
            row.put(values[i], values[i + 1]);
        }
        db.getWritableDatabase().insert(table, null, row);
    }

    /** A subscription still active on the phone, with one subject's downloaded viva and answers. */
    private void downloaded(String subscriptionId, String productId, String subjectId) {
        // A subscribed_at far in the future keeps the subscription active on the phone, so only
        // the server's answer decides.
        insert("subscriptions", "subscription_id", subscriptionId, "product_id", productId, "subscribed_at", "2999-01-01T00:00:00+0000");
        insert("subjects", "subject_id", subjectId, "product_id", productId);
        // Row ids derive from the subject: subject 100 gives viva v100 and answer q100.
        insert("viva", "viva_id", "v" + subjectId, "subject_id", subjectId, "product_id", productId);
        insert("answers", "question_id", "q" + subjectId, "subject_id", subjectId, "answer", "kept offline");
    }

    /**
     * Counts rows of table whose subject_id equals the argument; every caller passes a subject id.
     */
    private long rows(String table, String productOrSubject) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, "subject_id=?", new String[]{productOrSubject});
    }

    private void check() {
        check(new Intent(app, CheckSubscriptionService.class));
    }

    private void check(Intent start) {
        // The manifest must declare the service for this intent.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        CheckSubscriptionService service = Robolectric.buildIntentService(CheckSubscriptionService.class, start).create().get();
        // The handler runs through AppRun.settled; the lambda returns null because it must return
        // a value.
        AppRun.settled(() -> {
            service.onHandleIntent(start);
            return null;
        });
    }

    @Test
    public void subscriptionThatNoLongerMatchesLosesItsDownloads() {
        AppRun.signUp("check.lapsed@mail.example");
        // Granted 200 days ago, the subscription no longer matches on the server; downloaded
        // stores it locally under the server's id.
        downloaded(AppRun.SERVER.grantSubscription("check.lapsed@mail.example", "42",
                Instant.now().minus(Duration.ofDays(200))), "42", "100");
        check();
        assertEquals(0, rows("viva", "100"));
        assertEquals(0, rows("answers", "100"));
    }

    @Test
    public void subscriptionMovedToAnotherPhoneLosesItsAnswersOnTheOldOnesNextStart() throws Exception {
        String email = "check.moved@mail.example";
        AppRun.signUp(email);
        String id = AppRun.SERVER.grantSubscription(email, "42");
        MainActivity main = AppRun.mainScreen("42");
        AppRun.rows(main, R.id.solutions_recycler).getChildAt(0).findViewById(R.id.subjects_layout).performClick();
        AppRun.next(main); // the answers are downloaded and the subscription is bound to this phone
        assertTrue(rows("answers", "100") > 0);

        // Plays a second phone: an authenticated update-device call binds subscription id to
        // "another phone", using Basic auth over base64 of email:auth_key.
        HttpURLConnection other = (HttpURLConnection) new URL(AppRun.SERVER.baseUrl() + "subscriptions/update-device/" + id
                + ".json?device_info=" + URLEncoder.encode("{\"device_id\":\"another phone\"}", "UTF-8")).openConnection();
        String login = email + ":" + AppRun.prefs().getString("auth_key", "");
        other.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        assertTrue(new String(other.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"saved\":true"));

        // Clearing started services makes the next started service the one this start launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppRun.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // That service is run as the check; with the subscription bound to another device, subject
        // 100's answers are deleted.
        check(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, rows("answers", "100"));
    }

    @Test
    public void matchingOrFailedCheckKeepsDownloads() {
        AppRun.signUp("check.active@mail.example");
        downloaded(AppRun.SERVER.grantSubscription("check.active@mail.example", "42"), "42", "100");
        downloaded("1", "43", "110"); // not this user's subscription: the server answers 404
        check();
        // Each subject keeps its one viva row and one answer row.
        assertEquals(1, rows("viva", "100"));
        assertEquals(1, rows("answers", "100"));
        assertEquals(1, rows("viva", "110"));
        assertEquals(1, rows("answers", "110"));
    }
}
