/*
 * Shows one notification: the "title" extra in a text view and the "content" extra as HTML in a
 * web view. The content is wrapped in a page that loads the OpenSans font from the assets and
 * colours the text with the grey_700 resource. Tapping up returns to MainActivity.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class ViewNotificationsActivity extends AppCompatActivity
{

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Installs the process-wide ViewPump configuration, making OpenSans the default font for
        // views inflated through the wrapped context after this call.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        Log.d("spl test", "onCreate: ");

        String notificationTitle = getIntent().getStringExtra("title");
        Log.d("spl test", "onCreate: " + notificationTitle);
        String notificationContent = getIntent().getStringExtra("content");
        Log.d("spl test", "onCreate: " + notificationContent);

        WebView wv = (WebView) findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setLayerType(WebView.LAYER_TYPE_NONE, null);
        // Hex RGB for the font tag: an opaque colour gives eight hex digits, and substring(2)
        // drops the two alpha digits, so 0xFF123456 becomes "ff123456", then "123456".
        String pxColorHex = Integer.toHexString(ContextCompat.getColor(ViewNotificationsActivity.this, R.color.grey_700)).substring(2);
        String css = "<html><head><style type=\"text/css\">\n@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"fonts/OpenSans-Regular.ttf\")\n}\nbody {\n" +
                "    font-family: MyFont;\n" +
                "    font-size: medium;\n}\n" +
                "</style></head>";
        String body = "<body><font color=\"#" + pxColorHex + "\">" + notificationContent + "</font></body></html>";
        // The asset base URL lets the relative font path in the CSS resolve to the file bundled
        // under the assets folder.
        wv.loadDataWithBaseURL("file:///android_asset/", css + body, "text/html", "UTF-8", "");
        TextView titleTextView = (TextView) findViewById(R.id.notification_title);
        titleTextView.setText(notificationTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up finishes this screen and starts MainActivity; the method returns true for every
            // item, so all items count as handled.
            case android.R.id.home:
                finish();
                startActivity(new Intent(ViewNotificationsActivity.this, MainActivity.class));
                break;
        }
        return true;
    }
}
