/*
 * Receives the past-subscriptions response as a string and hands it to a SubscriptionParser on a
 * new background thread, so parsing and database writes stay off the thread Volley delivers
 * responses on.
 */
package app.subscription;

import android.util.Log;

import com.android.volley.Response;

import com.sylavex.study.resources.MainActivity;

public class PastSubscriptionListener implements Response.Listener {
    public final MainActivity activity;

    /**
     * Instantiates a new Past subscription listener.
     *
     * @param activity current activity
     */
    public PastSubscriptionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        String refreshResponse = (String) result;
        Log.d("PastSubscription", "Refreshed response=" + refreshResponse);
        Thread thread = new Thread(new SubscriptionParser(this, refreshResponse));
        thread.start();
    }
}
