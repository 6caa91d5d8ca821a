/*
 * Click listener for the first theme choice. It asks ReaderTheme to restart the reader with theme
 * 1 using a newly built WebViewActivity intent, saves 1 as display_theme and dismisses the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.sylavex.study.resources.activities.WebViewActivity;

import app.sync.ReaderTheme;

public class ThemeOneClickListener implements View.OnClickListener {

    public final WebViewActivity activity;
    public final Dialog dialog;

    public ThemeOneClickListener(WebViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ReaderTheme.restartActivity(activity, 1, WebViewActivity.buildIntent(activity));
        // The preference is written after the restart call. apply() updates the in-memory value at
        // once, so later reads through these preferences see 1.
        activity.prefs.edit().putInt("display_theme", 1).apply();
        dialog.dismiss();
    }

}
