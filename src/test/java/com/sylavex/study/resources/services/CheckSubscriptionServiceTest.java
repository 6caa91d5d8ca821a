package com.sylavex.study.resources.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.sylavex.study.resources.AppRun;

import app.database.AppDatabase;

import java.time.Duration;
import java.time.Instant;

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

    private void insert(String table, String... values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < values.length; i += 2) {
            row.put(values[i], values[i + 1]);
        }
        db.getWritableDatabase().insert(table, null, row);
    }

    /** A subscription still active on the phone, with one subject's downloaded viva and answers. */
    private void downloaded(String subscriptionId, String productId, String subjectId) {
        insert("subscriptions", "subscription_id", subscriptionId, "product_id", productId, "subscribed_at", "2999-01-01T00:00:00+0000");
        insert("subjects", "subject_id", subjectId, "product_id", productId);
        insert("viva", "viva_id", "v" + subjectId, "subject_id", subjectId, "product_id", productId);
        insert("answers", "question_id", "q" + subjectId, "subject_id", subjectId, "answer", "kept offline");
    }

    private long rows(String table, String productOrSubject) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, "subject_id=?", new String[]{productOrSubject});
    }

    private void check() {
        Intent start = new Intent(app, CheckSubscriptionService.class);
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        CheckSubscriptionService service = Robolectric.buildIntentService(CheckSubscriptionService.class, start).create().get();
        AppRun.settled(() -> {
            service.onHandleIntent(start);
            return null;
        });
    }

    @Test
    public void subscriptionThatNoLongerMatchesLosesItsDownloads() {
        AppRun.signUp("check.lapsed@mail.example");
        downloaded(AppRun.SERVER.grantSubscription("check.lapsed@mail.example", "42",
                Instant.now().minus(Duration.ofDays(200))), "42", "100");
        check();
        assertEquals(0, rows("viva", "100"));
        assertEquals(0, rows("answers", "100"));
    }

    @Test
    public void matchingOrFailedCheckKeepsDownloads() {
        AppRun.signUp("check.active@mail.example");
        downloaded(AppRun.SERVER.grantSubscription("check.active@mail.example", "42"), "42", "100");
        downloaded("1", "43", "110"); // not this user's subscription: the server answers 404
        check();
        assertEquals(1, rows("viva", "100"));
        assertEquals(1, rows("answers", "100"));
        assertEquals(1, rows("viva", "110"));
        assertEquals(1, rows("answers", "110"));
    }
}
