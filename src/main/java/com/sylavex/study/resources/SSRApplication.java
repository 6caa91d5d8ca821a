package com.sylavex.study.resources;

import android.app.Application;
import android.text.TextUtils;

import c.b.b.n;
import c.b.b.o;
import c.b.b.v.j_2;
import c.b.b.v.p;
import c.g.a.b.b.b_2;
import c.g.a.b.b.g_2;
import app.sync.BitmapCache;

public class SSRApplication extends Application {

    public static final String TAG = SSRApplication.class.getSimpleName();
    public o requestQueue;
    public g_2 tracker;
    public j_2 imageLoader;
    /**
     * Assigned in onCreate. getInstance() returns null before Application.onCreate has run.
     */
    public static SSRApplication instance;

    public synchronized static SSRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> void addToRequestQueue(n<T> request) {
        request.C(TAG);
        this.getRequestQueue().a(request);
    }

    public <T> void addToRequestQueue(n<T> request, String tag) {
        // set the default tag if tag is empty
        request.C(TextUtils.isEmpty(tag) ? TAG : tag);
        this.getRequestQueue().a(request);
    }

    public synchronized g_2 getTracker() {
        if (tracker == null) {
            tracker = b_2.a(this).b(
                    R.xml.global_tracker);
        }
        return tracker;
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the queue outlives any activity. It is created
            // on first use.
            requestQueue = p.m(getApplicationContext());
        }
        return requestQueue;
    }

    public j_2 getImageLoader() {
        // Called first so requestQueue is non-null when handed to the image loader.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new j_2(this.requestQueue, new BitmapCache(this));
        }

        return this.imageLoader;
    }
}
