package com.sylavex.study.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.device.DeviceInfo;
import com.sylavex.study.resources.activities.FeedbackActivity;
import app.network.ServiceGenerator;

import com.squareup.okhttp.OkHttpClient;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    private static View showing(View root, String text) {
        AppRun.waitUntil(() -> AppRun.withText(root, text) != null);
        return AppRun.withText(root, text);
    }

    private static View sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void switchesToAnotherSubscribedProductAndListsPastOnes() throws Exception {
        String email = "switch.one@mail.example";
        AppRun.signUp(email);
        AppRun.SERVER.grantSubscription(email, "42");
        AppRun.SERVER.grantSubscription(email, "43");
        AppRun.SERVER.grantSubscription(email, "44", Instant.now().minus(Duration.ofDays(200)));
        MainActivity main = AppRun.mainScreen("42");
        showing(main.getWindow().getDecorView(), "Data Structures");

        main.findViewById(R.id.product_change_button).performClick();
        View sheet = sheet();
        ((View) showing(sheet, "Expired subscriptions").getParent()).performClick();
        showing(sheet(), "Mechanical Engineering");
        ((View) showing(sheet, "NBU CE, Semester 4").getParent()).performClick();
        showing(main.getWindow().getDecorView(), "Computer Networks");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("43", prefs.getString("product_id", ""));
        assertEquals("NBU CE, Sem 4", ((TextView) main.findViewById(R.id.prod_name)).getText().toString());
    }

    @Test
    public void receivedSubscriptionsJoinTheSheet() throws Exception {
        AppRun.signUp("switch.two@mail.example");
        AppRun.SERVER.grantSubscription("switch.two@mail.example", "42");
        // The subscriptions service (the stand-in server always answers an empty list) sends two.
        String received = "{\"subscriptions\":["
                + "{\"product_id\":\"45\",\"term_title\":\"Semester 5\",\"institute_abbr\":\"ETU\",\"course_abbr\":\"CE\",\"institute_course_id\":\"23\"},"
                + "{\"product_id\":\"46\",\"term_title\":\"Semester 1\",\"institute_abbr\":\"ETU\",\"course_abbr\":\"BPharm\",\"institute_course_id\":\"24\"}]}";
        ServiceGenerator.builder.setClient(request -> new Response(request.getUrl(), 200, "OK", new ArrayList<>(),
                new TypedByteArray("application/json", received.getBytes(StandardCharsets.UTF_8))));
        try {
            MainActivity main = AppRun.mainScreen("42");
            showing(main.getWindow().getDecorView(), "Data Structures");
            main.findViewById(R.id.changeBtn).performClick();
            View sheet = sheet();
            showing(sheet, "NBU CE, Semester 3");
            showing(sheet, "ETU BPharm, Semester 1");
            ((View) showing(sheet, "ETU CE, Semester 5").getParent()).performClick();
            showing(main.getWindow().getDecorView(), "Operating Systems");
            assertEquals("45", PreferenceManager.getDefaultSharedPreferences(main).getString("product_id", ""));
        } finally {
            ServiceGenerator.builder.setClient(new OkClient(new OkHttpClient()));
        }
    }

    private static void refresh(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppRun.waitUntil(() -> toolbar.getMenu().findItem(R.id.refresh_option) != null);
        toolbar.getMenu().performIdentifierAction(R.id.refresh_option, 0);
    }

    @Test
    public void refreshFetchesAgainAndDownloadsForTheSubscribed() throws Exception {
        AppRun.signUp("refresh.one@mail.example");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        MainActivity main = AppRun.mainScreen("42");
        showing(main.getWindow().getDecorView(), "BUY NOW");
        refresh(main);
        AppRun.waitUntil(() -> !main.refreshDialog.isShowing());
        assertNull(prefs.getString("last_sync", null));

        AppRun.SERVER.grantSubscription("refresh.one@mail.example", "42");
        refresh(main);
        AppRun.waitUntil(() -> !main.refreshDialog.isShowing());
        assertTrue(prefs.getBoolean("subscription_exists", false));
        assertEquals(new DeviceInfo(main).getTodayDate(), prefs.getString("last_sync", null));

        // Offline: only a message.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ProgressDialog last = main.refreshDialog;
        refresh(main);
        assertSame(last, main.refreshDialog);
        showing(main.getWindow().getDecorView(), main.getString(R.string.no_net));
    }

    @Test
    public void extrasShowTheProfileAndResourcesTheProductsSubjects() throws Exception {
        String email = "extras.one@mail.example";
        AppRun.signUp(email);
        AppRun.SERVER.grantSubscription(email, "42");
        AppRun.SERVER.grantSubscription(email, "44", Instant.now().minus(Duration.ofDays(200)));
        MainActivity main = AppRun.mainScreen("42");
        View screen = main.getWindow().getDecorView();
        showing(screen, "Data Structures");

        main.findViewById(R.id.navigation_extras).performClick();
        showing(screen, email);
        showing(screen, "Contribute");
        showing(screen, "Expired Subscriptions (1)").performClick();
        showing(sheet(), "Mechanical Engineering");
        showing(screen, "Active Subscriptions (1)").performClick();
        showing(sheet(), "NBU CE, Semester 3");
        showing(screen, "Contact us").performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.resources).performClick();
        showing(screen, "Ques. Papers");
        showing(screen, "Digital Logic Design");
    }
}
