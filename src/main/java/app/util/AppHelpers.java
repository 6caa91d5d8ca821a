/*
 * Static helpers with no state of their own. They cover string and StringBuilder concatenation,
 * reading EditText text and SharedPreferences strings into a builder, building a Base64 request
 * header, debug logging, inflating a layout from a parent's context, and comparing a cursor
 * column. Several helpers append to a StringBuilder the caller passes in and so change it in
 * place.
 */
package app.util;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Map;

/**
 * Small string, log, header and inflate helpers shared by the app's screens and requests.
 */
public final class AppHelpers {

    /**
     * Private constructor, so the class is never instantiated.
     */
    private AppHelpers() {
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder joinedBuilder(String first, String second) {
        return newBuilder(first).append(second);
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String joinThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends to the caller's builder, so earlier text stays. For example, a builder holding "a"
     * with "b" and "c" returns "abc", and the builder itself now holds "abc".
     */
    public static String buildString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String textOf(EditText editText) {
        return editText.getText().toString();
    }

    /** Appends the stored value of {@code key} and a separator. */
    public static void appendPreference(SharedPreferences prefs, String key, String defaultValue, StringBuilder builder, String separator) {
        // A missing key appends defaultValue. The separator is appended in every case, so repeated
        // calls give value1, sep, value2, sep, ending with a trailing separator.
        builder.append(prefs.getString(key, defaultValue)).append(separator);
    }

    /** Appends the stored value of {@code key} and returns the whole text. */
    public static String appendPreferenceToString(SharedPreferences prefs, String key, String defaultValue, StringBuilder builder) {
        // Unlike appendPreference, no separator follows, so this suits the last value of a chain.
        return builder.append(prefs.getString(key, defaultValue)).toString();
    }

    /** Puts {@code prefix + Base64(credentials)} into the headers under {@code name}. */
    public static void putEncodedHeader(String credentials, int base64Flags, StringBuilder prefix, Map<String, String> headers, String name) {
        // The prefix builder itself is extended, so a reused prefix would accumulate earlier
        // encodings. getBytes uses the platform default charset.
        headers.put(name, prefix.append(Base64.encodeToString(credentials.getBytes(), base64Flags)).toString());
    }

    public static void logBuilder(StringBuilder builder, String value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }

    public static void logValue(String prefix, String value, String tag) {
        // A fresh builder per call, so no text carries over between log lines.
        logBuilder(newBuilder(prefix), value, tag);
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        // Uses the parent's context so the parent's theme applies. Root and attachToRoot pass
        // straight through to LayoutInflater.
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    public static boolean columnEquals(Cursor cursor, String column, String value) {
        // Reads the cursor's current row, so the cursor must already be moved onto a row. The
        // comparison is case-sensitive String.equals.
        return cursor.getString(cursor.getColumnIndex(column)).equals(value);
    }
}
