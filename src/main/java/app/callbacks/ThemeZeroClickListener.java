/*
 * Click listener for the zero theme choice. It asks ReaderTheme to restart the reader with theme 0
 * using a newly built WebViewActivity intent, saves 0 as display_theme and dismisses the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.sylavex.study.resources.activities.WebViewActivity;

import app.sync.ReaderTheme;

public class ThemeZeroClickListener implements View.OnClickListener {

    public final WebViewActivity activity;
    public final Dialog dialog;

    public ThemeZeroClickListener(WebViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ReaderTheme.restartActivity(activity, 0, WebViewActivity.buildIntent(activity));
        // apply() updates the in-memory preference at once, so later reads of display_theme see 0
        // even before the disk write finishes.
        activity.prefs.edit().putInt("display_theme", 0).apply();
        dialog.dismiss();
    }

}
