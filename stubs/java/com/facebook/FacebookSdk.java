/* Stand-in for the Facebook SDK's FacebookSdk (not served by any registry here): sdkInitialize keeps the
   application context; getCacheDir() is that context's cache directory. No network, no Facebook app needed. */
package com.facebook;

import android.content.Context;

import java.io.File;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The cache directory of the context given to sdkInitialize; like the real SDK, which initializes itself at the
     *  app's start, it needs no earlier call. */
    public static File getCacheDir() {
        if (applicationContext == null) sdkInitialize(android.app.ActivityThread.currentApplication());
        return applicationContext.getCacheDir();
    }
}
