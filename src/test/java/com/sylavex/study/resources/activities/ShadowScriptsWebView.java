/*
 * Shadows WebView so evaluateJavascript records every script before handing it to Robolectric's
 * own shadow, and math reads back the latest script that sets the math element. Tests enable it
 * with @Config shadows, class-wide or per test.
 */
package com.sylavex.study.resources.activities;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** A web view that keeps every script the readers evaluate, where Robolectric's keeps only the last. */
@Implements(WebView.class)
public class ShadowScriptsWebView extends ShadowWebView {

    /**
     * Prefix of the script that sets innerHTML of the element with id math; after it comes a
     * JavaScript string literal and one final character.
     */
    private static final String MATH = "javascript:document.getElementById('math').innerHTML=";

    private final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // The list is per instance, so each WebView keeps its own scripts.
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** The text the reader's latest script puts into the page's math element, its string literal read as script reads it. */
    public static String math(WebView view) throws JSONException {
        List<String> scripts = ((ShadowScriptsWebView) Shadow.extract(view)).scripts;
        // Scans from newest to oldest; if no script matches, get(-1) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = scripts.size() - 1; ; i--) {
            if (scripts.get(i).startsWith(MATH)) {
                // Strips the prefix and the last character, then parses the literal as one JSON
                // array element, so escapes are undone as script would undo them, for example \\[
                // becoming \[.
                String value = scripts.get(i).substring(MATH.length(), scripts.get(i).length() - 1);
                return new JSONArray("[" + value + "]").getString(0);
            }
        }
    }
}
