/*
 * Takes the server's refresh response as a string and runs a RefreshTask with it on a new thread.
 * Saving the product data then happens off the delivery thread, and the task reaches the activity
 * through this listener.
 */
package app.subscription;

import com.android.volley.Response;

import com.sylavex.study.resources.MainActivity;

/**
 * The type Refresh response listener.
 */
public class RefreshResponseListener implements Response.Listener {
    /**
     * The Activity.
     */
    public final MainActivity activity;

    /**
     * Instantiates a new Refresh response listener.
     *
     * @param activity the activity
     */
    public RefreshResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        String refreshResponse = (String) result;
        Thread thread = new Thread(new RefreshTask(this, refreshResponse));
        thread.start();
    }
}
