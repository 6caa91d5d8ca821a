/* Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry here): wraps the Bundle of a
   message; "from" holds the sender, every other String entry is a data entry. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The sender, from the "from" entry (null if absent). */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data entries: every String entry except "from". */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" is dropped here; the SDK's getData also leaves out reserved keys such as
            // "collapse_key".
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
