/*
 * Broadcast receiver that logs every broadcast it receives at verbose level and reads the
 * should_logout boolean from the intent's extras.
 */
package com.sylavex.study.resources.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CheckConnectivityReceiver extends BroadcastReceiver {

    public final String tag = CheckConnectivityReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(tag, "Received");

        // getBoolean returns false when the should_logout key is absent from the extras.
        Boolean logout = intent.getExtras().getBoolean("should_logout");
    }
}
