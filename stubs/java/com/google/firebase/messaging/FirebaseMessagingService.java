/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry here): a plain
   android.app.Service that cannot be bound; subclasses override onMessageReceived(RemoteMessage), which a test
   can call directly with a RemoteMessage built from a Bundle. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each received message; does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
