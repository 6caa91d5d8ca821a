/* Stand-in for Firebase Instance ID's FirebaseInstanceIdService (not served by any registry here): a plain
   android.app.Service that cannot be bound; the app's subclass adds nothing. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
