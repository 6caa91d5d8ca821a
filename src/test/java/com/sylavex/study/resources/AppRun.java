/*
 * Shared helpers for the Robolectric tests. StudyServer listens on the port from
 * R.string.domain_url, so the app's own requests reach it. Direct HTTP calls to it create accounts
 * and stored logins the way the app's screens would. There are also helpers that launch and follow
 * activities and waits that idle the main looper. waitUntil underlies every wait here: it polls a
 * condition, idles the looper between polls, and fails after 20 seconds. settled and quietEnd
 * count Volley requests through a queue listener. network swaps only the ConnectivityManager's
 * active network, so post still reaches the server while the app believes it is offline.
 */
package com.sylavex.study.resources;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import studyserver.StudyServer;

/**
 * What the job tests share: the stand-in server on the port that R.string.domain_url names, the
 * app's own start, and a wait that lets the app's requests come back to the main looper.
 */
public final class AppRun {

    /**
     * Built and started when AppRun is initialised. Only the port of domain_url is used; the host
     * comes from the server's own baseUrl.
     */
    public static final StudyServer SERVER = new StudyServer(
            Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.domain_url)).getPort()).start();

    /**
     * Holds the active NetworkInfo saved by network(false), so network(true) can put it back. It
     * stays null until network(false) has run.
     */
    private static NetworkInfo network;

    private AppRun() {
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(BooleanSupplier done) {
        // The condition is checked before each idle, so one that already holds returns at once
        // without running any queued work.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs main-looper messages posted by background threads. The 20 ms sleep gives
            // those threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores what the app keeps after a sign-in, as the login screen writes it. */
    public static void signedIn(String email, String authKey, String userId) {
        // commit writes synchronously, so the app reads these values the next time it opens the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_email", email).putString("auth_key", authKey).putString("user_id", userId)
                .putBoolean("is_logged_in", true).commit();
    }

    /** Signs in on the server (users/login) and stores the returned auth key as the login screen does; returns it. */
    public static String signIn(String email, String password) {
        // optJSONObject returns null when the reply has no user object, and the next line then
        // throws NullPointerException.
        JSONObject user = post("users/login.json", "email=" + email + "&password=" + password).optJSONObject("user");
        signedIn(email, user.optString("auth_key"), user.optString("id"));
        return user.optString("auth_key");
    }

    /** Registers a fresh account (users/add) and stores its login, as sign-up does. */
    public static void signUp(String email) {
        // Derives the phone number from the email, so the same email always gets the same number.
        // floorMod keeps the remainder between 0 and 999999999. For example, a hash of -5 gives
        // 999999995 and the phone "9999999995".
        String phone = String.format("9%09d", Math.floorMod(email.hashCode(), 1000000000));
        JSONObject user = post("users/add.json", "security_token=YOUR_SECURITY_TOKEN&name=Test&password=secret-1&email="
                + email + "&phone=" + phone).optJSONObject("user");
        // Sign-up returns its key as auth_token_plain_text, which is stored under auth_key like a
        // login's key.
        signedIn(email, user.optString("auth_token_plain_text"), user.optString("id"));
    }

    private static JSONObject post(String path, String form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
            http.setDoOutput(true);
            // The Basic header uses whatever login is stored, so calls after signedIn or signUp go
            // out as that user.
            String login = prefs().getString("user_email", "") + ":" + prefs().getString("auth_key", "");
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // getInputStream throws for error statuses. The catch turns that into an
            // AssertionError, so any server refusal fails the test.
            return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the action, then idles until the app has settled: every Volley request queued meanwhile
     * answered and handled, no AsyncTask running and the main looper idle. Returns the action's result.
     */
    public static <T> T settled(Supplier<T> action) {
        AtomicInteger open = new AtomicInteger();
        RequestQueue.RequestEventListener count = counting(open);
        RequestQueue queue = SSRApplication.getInstance().getRequestQueue();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The listener is added before the action runs, so requests the action queues are counted.
        // It is removed afterwards so it does not count later work.
        queue.addRequestEventListener(count);
        T result = action.get();
        // All four conditions must hold in the same poll. A reply can queue a task, and a task can
        // post to the looper, so checking them one at a time could pass too early.
        waitUntil(() -> open.get() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        queue.removeRequestEventListener(count);
        return result;
    }

    /**
     * A rule for the tests that reach the server: each test ends with the app's requests answered
     * and its queue stopped, so that no late reply reaches the next test.
     */
    public static TestRule quietEnd() {
        AtomicInteger open = new AtomicInteger();
        return new ExternalResource() {
            @Override
            protected void before() {
                // A fresh counter is used for each rule instance. Requests queued before the test
                // body runs are counted too.
                SSRApplication.getInstance().getRequestQueue().addRequestEventListener(counting(open));
            }

            @Override
            protected void after() {
                waitUntil(() -> open.get() == 0);
                // Stopping the queue after the count reaches zero keeps anything queued later from
                // being dispatched into the next test.
                SSRApplication.getInstance().getRequestQueue().stop();
            }
        };
    }

    private static RequestQueue.RequestEventListener counting(AtomicInteger open) {
        return (request, event) -> {
            // Each REQUEST_QUEUED adds one and each REQUEST_FINISHED takes one away, so zero means
            // no counted request is still in flight.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        };
    }

    /** Launches an activity as an intent starts it, and idles until it has drawn. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and becoming visible. The extra
        // idle then runs what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the next activity the given one asked for, as the system would. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so calling this again follows the
        // next start.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from);
        }
        try {
            // The class is resolved from the intent's component. Implicit intents such as
            // ACTION_VIEW have no component and cannot be followed here.
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen as the launcher starts it once the product has been chosen (and recorded on the server). */
    public static MainActivity mainScreen(String productId) {
        // The product is recorded on the server first, then under the same preference keys that
        // startSubscribed writes, before the launcher intent starts the app.
        post("userProfiles/add.json", "product_id=" + productId);
        prefs().edit().putBoolean("is_univ_selected", true).putString("product_id", productId).commit();
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Signs in as a user of product 42 with a fresh subscription and starts the app on its subjects. */
    public static MainActivity startSubscribed() {
        // The grant comes before sign-in. Every caller shares this account, so each call grants
        // product 42 again.
        SERVER.grantSubscription("asha.rao@mail.example", "42");
        signIn("asha.rao@mail.example", "asha-pass-9");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_univ_selected", true).putString("product_id", "42").commit();
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Waits for the solutions list, so callers get a main screen whose subjects are already
        // shown.
        rows(main, R.id.solutions_recycler);
        return main;
    }

    /** The list once the app has filled it. */
    public static androidx.recyclerview.widget.RecyclerView rows(Activity activity, int id) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(id);
        // Waits for at least one laid-out child. A list that stays empty fails after 20 seconds.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** Waits until the activity starts another, then starts that one. */
    public static Activity next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    public static String text(View row, int id) {
        // trim makes comparisons ignore leading and trailing whitespace in the shown text.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString().trim();
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** The first shown view under root whose text is the given text. */
    public static View withText(View root, String text) {
        // Searches depth first in child order. Only shown TextViews count, and the text must match
        // exactly, including case.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test is part of the loop condition, so a view that is not a ViewGroup has
        // no children searched.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until a view under root shows the text, and returns it. */
    public static View showing(View root, String text) {
        waitUntil(() -> withText(root, text) != null);
        // The search is repeated after the wait and returns the first match at that moment.
        return withText(root, text);
    }

    /** Waits for the text under root and taps the row (the text's parent) that holds it. */
    public static void tap(View root, String text) {
        ((View) showing(root, text).getParent()).performClick();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Takes away, or gives back, the network that the app's connectivity checks see. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved only when switching off, so switching off twice keeps null
        // as the saved value.
        if (!on) {
            network = cm.getActiveNetworkInfo();
        }
        // Switching on restores the saved NetworkInfo; switching off sets none, which the app's
        // connectivity checks read as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }
}
