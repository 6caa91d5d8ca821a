/*
 * Keeps the reader's theme choice as static state shared by all activities and applies the
 * matching style and text color.
 */
package app.sync;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.sylavex.study.resources.R;

public class ReaderTheme {

    public static int themeIndex = 0;
    public static String textColor = "#757575";

    /**
     * Must run before the activity inflates its views for setTheme to take effect. A theme outside
     * 0 to 2 still updates themeIndex but leaves the style and textColor unchanged.
     */
    public static void applyTheme(AppCompatActivity activity, int theme) {

        themeIndex = theme;

        switch (theme) {
            case 0:
                activity.setTheme(R.style.ReaderLight);
                textColor = "#000000";
                break;

            case 1:
                activity.setTheme(R.style.ReaderDark);
                textColor = "#EEEEEE";
                break;

            case 2:
                activity.setTheme(R.style.ReaderSepia);
                textColor = "#000000";
                break;

        }
    }

    /**
     * Records the theme without applying any style; the started activity gets it only if it calls
     * applyTheme with themeIndex.
     */
    public static void restartActivity(AppCompatActivity activity, int theme, Intent intent) {

        themeIndex = theme;

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.hold);
        activity.finish();

    }
}
