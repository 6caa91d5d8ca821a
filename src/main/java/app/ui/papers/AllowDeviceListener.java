/*
 * Re-registers the current device against the saved product's subscription when the dialog's
 * confirming button is pressed. onClick reads product_id from the adapter's preferences and looks
 * up a matching subscription id in the local subscriptions table. It then sends a GET to the
 * update-device endpoint with the device description as a query parameter, routing replies to
 * SubscriptionResponseListener and errors to PrintErrorListener.
 */
package app.ui.papers;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import app.device.DeviceInfo;
import app.util.AppHelpers;
import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AllowDeviceListener implements DialogInterface.OnClickListener {
    public final SubjectListAdapter adapter;

    public AllowDeviceListener(SubjectListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = adapter.prefs;
        String subscriptionId = "";
        String productId = prefs.getString("product_id", "");
        Cursor cursor = adapter.repository.getReadableDatabase().query("subscriptions", new String[]{"subscription_id"}, AppHelpers.join("product_id=", productId), null, null, null, null);
        cursor.moveToFirst();
        // The loop overwrites subscriptionId on each row, so with several matches the last one
        // wins; with none the id stays empty and the path ends in update-device/.json.
        while (true) {
            if (cursor.isAfterLast()) {
                cursor.close();
                String url = adapter.context.getString(R.string.domain_url) + "subscriptions/update-device/" + subscriptionId + ".json";
                try {
                    // If UTF-8 encoding throws, the request is still sent, just without the
                    // device_info parameter.
                    url = url + "?device_info=" + URLEncoder.encode(new DeviceInfo(adapter.context).getDeviceJson(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Request updateDeviceRequest = new CredentialsRequest(adapter, Request.Method.GET,
                        url, new SubscriptionResponseListener(adapter), new PrintErrorListener(adapter));
                updateDeviceRequest.setTag("i0");
                SSRApplication.getInstance().addToRequestQueue(updateDeviceRequest);
                return;
            }
            subscriptionId = cursor.getString(cursor.getColumnIndex("subscription_id"));
            cursor.moveToNext();
        }

    }
}
