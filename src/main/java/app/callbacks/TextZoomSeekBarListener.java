/*
 * Seek bar listener that turns each position into a web text zoom percentage, applies it to the
 * settings and stores it in preferences. It ignores touch start and stop.
 */
package app.callbacks;

import android.webkit.WebSettings;
import android.widget.SeekBar;

import com.sylavex.study.resources.activities.WebViewActivity;

public class TextZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final WebViewActivity activity;
    public final WebSettings webSettings;

    public TextZoomSeekBarListener(WebViewActivity activity, WebSettings webSettings) {
        this.activity = activity;
        this.webSettings = webSettings;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each step adds 50 percent to a base of 100, so progress 0 gives 100 and progress 2 gives
        // 200.
        int zoomLevel = 100 + (progress * 50);
        webSettings.setTextZoom(zoomLevel);
        activity.prefs.edit().putInt("TTZ", zoomLevel).apply(); // TTZ = Text Zoom
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

}
