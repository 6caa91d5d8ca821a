package com.sylavex.study.resources;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import studyserver.StudyServer;

/**
 * What the job tests share: the stand-in server on the port that R.string.domain_url names, the
 * app's own start, and a wait that lets the app's requests come back to the main looper.
 */
public final class AppRun {

    public static final StudyServer SERVER = new StudyServer(
            Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.domain_url)).getPort()).start();

    private static NetworkInfo network;

    private AppRun() {
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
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
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_email", email).putString("auth_key", authKey).putString("user_id", userId)
                .putBoolean("is_logged_in", true).commit();
    }

    /** Signs in on the stand-in server as the login screen does and stores the result; returns the auth key. */
    public static String signIn(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + "users/login.json").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject user = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("user");
            signedIn(email, user.getString("auth_key"), user.getString("id"));
            return user.getString("auth_key");
        }
    }

    private static void post(String path, String form, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(authorization.getBytes(StandardCharsets.UTF_8)));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    /** Registers a fresh account on the stand-in server (its data lasts the whole run) and signs it in. */
    public static String signUp(String email) throws Exception {
        String phone = String.valueOf(9000000000L + Math.abs(email.hashCode() % 999999999));
        post("users/add.json", "email=" + email + "&name=Test&password=pass-1234&phone=" + phone + "&security_token=YOUR_SECURITY_TOKEN", null);
        return signIn(email, "pass-1234");
    }

    /** The first shown view under root whose text is the given text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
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
        if (!on) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** The main screen as the launcher starts it once the product has been chosen (and recorded on the server). */
    public static MainActivity mainScreen(String productId) throws Exception {
        SharedPreferences prefs = prefs();
        post("userProfiles/add.json", "product_id=" + productId, prefs.getString("user_email", "") + ":" + prefs.getString("auth_key", ""));
        prefs.edit().putBoolean("is_univ_selected", true).putString("product_id", productId).commit();
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches an activity as an intent starts it, and idles until it has drawn. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the next activity the given one asked for, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from);
        }
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
