/*
 * Reads a subscription response and records in the owner's shared preferences whether the
 * subscription was saved to this device, stored as the string "true" or "false" under
 * is_new_device.
 */
package app.ui.papers;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionResponseListener implements Response.Listener {

    public final SubjectListAdapter owner;

    public SubscriptionResponseListener(SubjectListAdapter owner) {
        this.owner = owner;
    }

    @Override
//      stores whether the subscription was moved to this device
    public void onResponse(Object response) {
        String TAG = "Subscription";

        String apiResponse = (String) response;

        Log.v("i0", "RESP" + apiResponse);
        JSONObject respJson;
            try {
                respJson = new JSONObject(apiResponse);
                // getJSONObject throws when subscription is missing, leaving the preference
                // unchanged. A missing saved flag reads as false through optBoolean and stores
                // "false".
                JSONObject subscription = respJson.getJSONObject("subscription");
                boolean changedToNewDevice = subscription.optBoolean("saved");
                if (changedToNewDevice) {
                    // The flag is stored as a string, not a boolean. apply updates the in-memory
                    // preferences at once, so the getString just below already sees the new value.
                    owner.prefs.edit().putString("is_new_device", "true").apply();
                    Log.v("is new", owner.prefs.getString("is_new_device", " if "));
                    Log.v(TAG, "changed to new device");

                } else {
                    owner.prefs.edit().putString("is_new_device", "false").apply();
                    Log.v("is new", owner.prefs.getString("is_new_device", " else "));
                    Log.v(TAG, "not changed, still on old device only");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }
}
