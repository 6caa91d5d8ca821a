/*
 * On each handled intent, checks whether an active network is connected and writes the result to
 * the intent as is_connected. It then schedules a one-shot timer task for six hours later, which
 * repeats the check and sets should_logout on that same intent when online. The task captures the
 * intent, so this later extra is written after onHandleIntent has already returned.
 */
package com.sylavex.study.resources.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CheckConnectivityService extends IntentService {

    public static final String TAG = CheckConnectivityService.class.getSimpleName();

    /**
     * Replaced on every handled intent, so it refers only to the task scheduled most recently.
     */
    public TimerTask timerTask;

    public CheckConnectivityService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(final Intent intent) {

        Log.v(TAG, "check conn service handle intent");

        Context context = getApplicationContext();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no network; both that case and a network that is
        // not yet connected count as offline.
        boolean online = activeNetwork != null && activeNetwork.isConnected();

        intent.putExtra("is_connected", online);

        timerTask = new TimerTask() {
            @Override
            public void run() {

                Context context = getApplicationContext();

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean online = activeNetwork != null && activeNetwork.isConnected();

                if(online) {
                    intent.putExtra("should_logout", true);
                }
            }
        };

        long sixHoursInMillis = TimeUnit.HOURS.toMillis(6);

        // Each call creates a new Timer, whose own thread runs the task once after the six-hour
        // delay.
        new java.util.Timer().schedule(timerTask, sixHoursInMillis);
    }
}
