/* Stand-in for Firebase Instance ID's FirebaseInstanceId (not served by any registry here): one shared instance
   whose registration token is a random UUID generated on first use and kept for the life of the process. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Returns the token, generating it once. */
    public synchronized String getToken() {
        // Never null here, whereas the SDK's getToken returns null until a token is available.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
