/*
 * Drives MainActivity's product switching, refresh and Extras tab against AppRun.SERVER. Each test
 * signs up its own email, so the subscriptions granted in one test are not seen by the others. The
 * bottom sheets are dialogs, read through the latest dialog that ShadowDialog records. showing
 * finds a text in a view and returns that view, tap clicks a text, and prefs exposes the shared
 * preferences, where product_id holds the chosen product. The first test replaces the static
 * client of ServiceGenerator.builder and restores it in finally, because later tests in the same
 * process use the same builder.
 */
package com.sylavex.study.resources;

import static com.sylavex.study.resources.AppRun.mainScreen;
import static com.sylavex.study.resources.AppRun.prefs;
import static com.sylavex.study.resources.AppRun.showing;
import static com.sylavex.study.resources.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.device.DeviceInfo;
import app.network.ServiceGenerator;

import com.squareup.okhttp.OkHttpClient;
import com.sylavex.study.resources.activities.FeedbackActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    @Rule
    public final TestRule quiet = AppRun.quietEnd();

    /**
     * Returns the decor of the most recent dialog, so it must be called again once a new sheet has
     * opened.
     */
    private static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void switchesProductsFromTheSheetsOfActiveAndPastSubscriptions() throws Exception {
        String email = "switch.one@mail.example";
        AppRun.signUp(email);
        // Products 42 and 43 are active; 44 was granted 200 days ago and appears among the expired
        // subscriptions.
        AppRun.SERVER.grantSubscription(email, "42");
        AppRun.SERVER.grantSubscription(email, "43");
        AppRun.SERVER.grantSubscription(email, "44", Instant.now().minus(Duration.ofDays(200)));
        // The subscriptions service (the stand-in server always answers an empty list) sends one.
        String received = "{\"subscriptions\":[{\"product_id\":\"45\",\"term_title\":\"Semester 5\","
                + "\"institute_abbr\":\"ETU\",\"course_abbr\":\"CE\",\"institute_course_id\":\"23\"}]}";
        // Every request made through the builder gets this same 200 JSON body, whatever its URL,
        // so product 45 comes from this reply and not from the server's grants.
        ServiceGenerator.builder.setClient(request -> new Response(request.getUrl(), 200, "OK", new ArrayList<>(),
                new TypedByteArray("application/json", received.getBytes(StandardCharsets.UTF_8))));
        try {
            MainActivity main = mainScreen("42");
            View screen = main.getWindow().getDecorView();
            showing(screen, "Data Structures");
            main.findViewById(R.id.product_change_button).performClick();
            View sheet = sheet();
            tap(sheet, "Expired subscriptions");
            // The expired list is read from the newly opened dialog, while the first sheet's view
            // is still used to pick product 43.
            showing(sheet(), "Mechanical Engineering");
            tap(sheet, "NBU CE, Semester 4");
            showing(screen, "Computer Networks");
            assertEquals("43", prefs().getString("product_id", ""));

            // Later switches open the sheet through changeBtn.
            main.findViewById(R.id.changeBtn).performClick();
            tap(sheet(), "ETU CE, Semester 5");
            showing(screen, "Operating Systems");
            assertEquals("45", prefs().getString("product_id", ""));
            main.findViewById(R.id.changeBtn).performClick();
            // No new content text is awaited here; the code waits for the title to change and for
            // product_id to return to 42.
            tap(sheet(), "NBU CE, Semester 3"); // stored already
            AppRun.waitUntil(() -> ((TextView) main.findViewById(R.id.prod_name)).getText().toString().equals("NBU CE, Sem 3"));
            assertEquals("42", prefs().getString("product_id", ""));
        } finally {
            ServiceGenerator.builder.setClient(new OkClient(new OkHttpClient()));
        }
    }

    @Test
    public void sheetNamesACourseWithoutAbbreviationByItsShortName() throws Exception {
        String email = "switch.two@mail.example";
        AppRun.signUp(email);
        AppRun.SERVER.grantSubscription(email, "42");
        AppRun.SERVER.grantSubscription(email, "47"); // ETU Law: no abbreviation, a name under five letters
        MainActivity main = mainScreen("42");
        showing(main.getWindow().getDecorView(), "Data Structures");
        main.findViewById(R.id.product_change_button).performClick();
        // With no abbreviation, the sheet names the course by its short name, giving "ETU Law,
        // Semester 1".
        showing(sheet(), "ETU Law, Semester 1");
    }

    /**
     * Waits until the toolbar menu holds the refresh item, because it is not present right after
     * launch, then invokes the item as a menu selection.
     */
    private static void refresh(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppRun.waitUntil(() -> toolbar.getMenu().findItem(R.id.refresh_option) != null);
        toolbar.getMenu().performIdentifierAction(R.id.refresh_option, 0);
    }

    @Test
    public void refreshFetchesAgainAndDownloadsForTheSubscribed() throws Exception {
        AppRun.signUp("refresh.one@mail.example");
        MainActivity main = mainScreen("42");
        // Without a subscription the main screen offers "BUY NOW", and a refresh leaves last_sync
        // unset.
        showing(main.getWindow().getDecorView(), "BUY NOW");
        refresh(main);
        AppRun.waitUntil(() -> !main.refreshDialog.isShowing());
        assertNull(prefs().getString("last_sync", null));

        AppRun.SERVER.grantSubscription("refresh.one@mail.example", "42");
        refresh(main);
        AppRun.waitUntil(() -> !main.refreshDialog.isShowing());
        // Once product 42 is granted, a refresh stores subscription_exists and today's date, as
        // DeviceInfo formats it, in last_sync.
        assertTrue(prefs().getBoolean("subscription_exists", false));
        assertEquals(new DeviceInfo(main).getTodayDate(), prefs().getString("last_sync", null));
        showing(main.getWindow().getDecorView(), "Data Structures"); // the tabs redraw, no new start

        AppRun.network(false); // offline: only a message
        ProgressDialog last = main.refreshDialog;
        refresh(main);
        // The same dialog object shows that the offline refresh opened no new progress dialog.
        assertSame(last, main.refreshDialog);
        showing(main.getWindow().getDecorView(), main.getString(R.string.no_net));
    }

    @Test
    public void extrasShowTheProfileAndResourcesTheProductsSubjects() throws Exception {
        String email = "extras.one@mail.example";
        AppRun.signUp(email);
        AppRun.SERVER.grantSubscription(email, "42");
        AppRun.SERVER.grantSubscription(email, "43");
        AppRun.SERVER.grantSubscription(email, "44", Instant.now().minus(Duration.ofDays(200)));
        MainActivity main = mainScreen("42");
        View screen = main.getWindow().getDecorView();
        showing(screen, "Data Structures");

        // The Extras tab counts the grants made above: two active and one expired.
        main.findViewById(R.id.navigation_extras).performClick();
        showing(screen, email);
        showing(screen, "Contribute");
        showing(screen, "Expired Subscriptions (1)").performClick();
        showing(sheet(), "Mechanical Engineering");
        showing(screen, "Contact us").performClick();
        // getNextStartedActivity also consumes the FeedbackActivity start, so later checks of
        // started activities do not see it.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Switching from here: no Solutions tab is there to fetch the product again.
        showing(screen, "Active Subscriptions (2)").performClick();
        tap(sheet(), "NBU CE, Semester 4");
        // The title now shows product 43 in its short form, "NBU CE, Sem 4".
        AppRun.waitUntil(() -> ((TextView) main.findViewById(R.id.prod_name)).getText().toString().equals("NBU CE, Sem 4"));

        // The resources list follows the switched product: question papers for 43's subjects, such
        // as Computer Networks.
        main.findViewById(R.id.resources).performClick();
        showing(screen, "Ques. Papers");
        showing(screen, "Computer Networks");

        // My content brings the Solutions and Viva tabs back.
        main.findViewById(R.id.navigation_my_content).performClick();
        showing(screen, "Viva Questions");
    }
}
