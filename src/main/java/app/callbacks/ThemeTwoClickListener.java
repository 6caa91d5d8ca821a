/*
 * Click listener for the second theme choice. It asks ReaderTheme to restart the reader with theme
 * 2 using a newly built WebViewActivity intent, saves 2 as display_theme and dismisses the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.sylavex.study.resources.activities.WebViewActivity;

import app.sync.ReaderTheme;

public class ThemeTwoClickListener implements View.OnClickListener {

    public final WebViewActivity activity;
    public final Dialog dialog;

    public ThemeTwoClickListener(WebViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ReaderTheme.restartActivity(activity, 2, WebViewActivity.buildIntent(activity));
        // apply() updates the in-memory preference at once, so later reads of display_theme see 2
        // even before the disk write finishes.
        activity.prefs.edit().putInt("display_theme", 2).apply();
        dialog.dismiss();
    }

}
