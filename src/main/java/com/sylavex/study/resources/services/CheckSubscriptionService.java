/*
 * When a network is connected, loads the active subscriptions from the local database and sends
 * one Volley GET request per subscription to a check-device endpoint. The endpoint is built from
 * the domain_url resource and the subscription id, and the device's JSON description is appended
 * as a URL-encoded query parameter. Responses go to a CheckResponseListener holding the database
 * and that subscription's product id, and errors go to a CheckErrorListener. When offline, nothing
 * is sent.
 */
package com.sylavex.study.resources.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import app.database.AppDatabase;
import app.device.DeviceInfo;
import app.subscription.check.CheckErrorListener;
import app.subscription.check.CheckResponseListener;
import app.subscription.check.CheckSubscriptionRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CheckSubscriptionService extends IntentService {

    public static final String TAG = CheckSubscriptionService.class.getSimpleName();

    public CheckSubscriptionService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        Context context = getApplicationContext();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean online = activeNetwork != null && activeNetwork.isConnected();

        if(online) {

            // One variable is reused for each loop pass; every request is queued before it is
            // replaced.
            Request request;

            DeviceInfo deviceInfo = new DeviceInfo(context);

            AppDatabase appDatabase = new AppDatabase(context);
            // An empty list makes the loop send no requests.
            ArrayList<HashMap<String, String>> subscriptions = appDatabase.getActiveSubscriptions();

            for(int i=0; i < subscriptions.size(); i++) {

                String subscriptionId = subscriptions.get(i).get("subscription_id");
                String productId = subscriptions.get(i).get("product_id");

                // For a subscription id of 42 the path after domain_url is
                // subscriptions/check-device/42.json.
                String url = getString(R.string.domain_url) + "subscriptions/check-device/" + subscriptionId + ".json";

                try {
                    // If encoding throws, the exception is printed and the request goes out
                    // without the device_info parameter.
                    url += "?device_info=" + URLEncoder.encode(deviceInfo.getDeviceJson(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Creating a new request object
                request = new CheckSubscriptionRequest(this, Request.Method.GET, url, new CheckResponseListener(CheckSubscriptionService.this, appDatabase, productId), new CheckErrorListener(CheckSubscriptionService.this), deviceInfo);
                // A shared tag lets every request from this service be found together, for example
                // by Volley's cancelAll(tag).
                request.setTag(TAG);

                // Scheduling the new request with the RequestQueue
                SSRApplication.getInstance().addToRequestQueue(request);
            }
        }
    }
}
