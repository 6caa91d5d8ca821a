/*
 * Handles a tap on a banner item. With an active network connection, it builds a page address from
 * the domain_url string resource, a fixed path and the banner's buyUrl, adds tracking query
 * parameters from string resources, and opens it with a VIEW intent. Without a connection, it
 * shows the no_net toast instead. All context comes from the owning ProductAdapter.
 */
package app.ui.papers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sylavex.study.resources.R;

import app.device.SolutionItem;

public class BannerClickListener implements View.OnClickListener {
    public final ProductAdapter screen;
    public final SolutionItem banner;

    public BannerClickListener(ProductAdapter screen, SolutionItem banner) {
        this.screen = screen;
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        String TAG = "SPL TEST";

        Log.d(TAG, "URL IS " + this.banner.buyUrl);
        boolean connected;
        Context context = this.screen.context;
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into not connected.
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connected = (activeNetwork != null) && activeNetwork.isConnected();

        if (connected) {
            try {
                String banner_URL = this.screen.context.getString(R.string.domain_url) + "solved-question-papers/" + this.banner.buyUrl;
                Log.d(TAG, "FULL URL IS " + banner_URL);
                // Example: a buyUrl of x gives domain_url + "solved-question-papers/x?utm_source="
                // + app name + "&utm_campaign=banner&utm_medium=" + button text + " Button", all
                // joined as raw text before Uri.parse.
                Intent openURL = new Intent("android.intent.action.VIEW", Uri.parse(banner_URL + "?utm_source=" + this.screen.context.getString(R.string.app_name) + "&utm_campaign=banner&utm_medium=" + this.screen.context.getString(R.string.buy_now_button_text) + " Button"));
                this.screen.context.startActivity(openURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this.screen.context, this.screen.context.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }
    }
}
