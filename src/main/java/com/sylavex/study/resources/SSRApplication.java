/*
 * Holds app-wide shared objects: it registers itself as the static instance in onCreate, so
 * getInstance returns null before that. It also lazily creates a single Volley RequestQueue, an
 * ImageLoader built on that queue and an Analytics tracker.
 */
package com.sylavex.study.resources;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import app.sync.BitmapCache;

public class SSRApplication extends Application {

    public static final String TAG = SSRApplication.class.getSimpleName();
    /**
     * Public and null until getRequestQueue first runs; callers reading the field directly must
     * allow for null.
     */
    public RequestQueue requestQueue;
    public Tracker tracker;
    public ImageLoader imageLoader;
    public static SSRApplication instance;

    public synchronized static SSRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Any tag already set on the request is overwritten with this class's TAG.
        request.setTag(TAG);
        this.getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // set the default tag if tag is empty
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        this.getRequestQueue().add(request);
    }

    public synchronized Tracker getTracker() {
        // Created once; the synchronized method keeps concurrent first calls from building two
        // trackers.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(
                    R.xml.global_tracker);
        }
        return tracker;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context, so the queue is not tied to any activity's
            // lifetime.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called first so requestQueue is non-null when the ImageLoader is built on it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue, new BitmapCache(this));
        }

        return this.imageLoader;
    }
}
