/*
 * Saves a refreshed product payload to the local database on a background thread. It then returns
 * to the UI thread to broadcast a change and, when a subscription is recorded, start the next
 * download. The activity reached through the listener supplies the preferences, the dialog and the
 * context for both the database and the request. A JSON failure is only logged, so the UI step
 * still runs.
 */
package app.subscription;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.database.AppDatabase;
import app.device.DeviceInfo;
import app.sync.ContentSync;

import com.android.volley.Request;

import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * The type Refresh task.
 */
public class RefreshTask implements Runnable {

    public final RefreshResponseListener listener;
    public final String json;

    /**
     * Instantiates a new Refresh task.
     *
     * @param refreshResponseListener the refresh response listener
     * @param json                    the json to be parsed
     */
    public RefreshTask(RefreshResponseListener refreshResponseListener, String json) {
        listener = refreshResponseListener;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            AppDatabase appDatabase = new AppDatabase(listener.activity);
            ContentSync contentSync = new ContentSync(listener.activity);
            Log.v("response4", json);
            contentSync.saveProduct(json, appDatabase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Broadcasting, preference reads and queuing the next request are posted to the UI thread
        // because this method runs on the worker thread started by RefreshResponseListener.
        listener.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The tabs redraw from the stored subscriptions, as after the Solutions tab's own download.
                listener.activity.sendBroadcast(new Intent("ACTION_CHANGE"));
                // subscription_exists is written by SubscriptionParser. Without a current
                // subscription no download follows, and the dialog is closed here instead.
                if (listener.activity.prefs.getBoolean("subscription_exists", false)) {
                    MainActivity activity = listener.activity;
                    String productId = activity.prefs.getString("product_id", "");
                    Uri.Builder uri = Uri.parse(activity.getString(R.string.domain_url) + "subscriptions/refreshDownload/" + productId + ".json").buildUpon();
                    uri.appendQueryParameter("device_info", new DeviceInfo(activity).getDeviceJson());
                    DeviceInfo deviceInfo = new DeviceInfo(activity);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, -30);

                    // If DeviceInfo's last-sync key holds nothing, the fallback is today minus 30
                    // days in dd-MM-yyyy form. For example, on the 31st of a 31-day month this
                    // gives the 1st of that month.
                    uri.appendQueryParameter("lastSyncAt", deviceInfo.prefs.getString(deviceInfo.lastSyncKey, dateFormat.format(calendar.getTime())));

                    String url = uri.build().toString();
                    Log.d(MainActivity.TAG, " step3 refresh url: " + url);
                    // RefreshDownloadListener takes the download result, and RefreshErrorListener
                    // closes the dialog on failure.
                    AuthHeaderRequest stringRequest = new AuthHeaderRequest(activity, Request.Method.GET, url,
                            new RefreshDownloadListener(activity), new RefreshErrorListener(activity));
                    SSRApplication.getInstance().addToRequestQueue(stringRequest);
                } else {
                    listener.activity.refreshDialog.dismiss();
                }
            }
        });

    }
}
