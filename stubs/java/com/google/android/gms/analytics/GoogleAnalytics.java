/* Stand-in for the Google Analytics SDK's GoogleAnalytics (not served by any registry here): one shared
   instance per process that hands out local Trackers; nothing is sent over the network. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** Returns the one shared instance (the context is not needed locally). */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Returns a new Tracker; the configuration resource id is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
