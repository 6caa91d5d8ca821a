/* Stand-in for Firebase Crashlytics' FirebaseCrashlytics (not served by any registry here): one shared instance
   that keeps the user id it is given; nothing is reported anywhere. */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** Keeps the id of the signed-in user. */
    public void setUserId(String identifier) {
        userId = identifier;
    }
}
