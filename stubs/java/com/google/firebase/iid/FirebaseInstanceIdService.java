/* Stand-in for Firebase Instance ID's FirebaseInstanceIdService (not served by any registry here): a plain
   android.app.Service that cannot be bound; a test calls onTokenRefresh() as a token change would. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the registration token changes; does nothing here. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
