/*
 * Posts a feedback subject and message together with optional user fields and a JSON description
 * of the device. getParams builds the form body when Volley sends the request, so it reads the
 * user email, user id, app version and device id from DeviceInfo at that time.
 */
package app.callbacks;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.FeedbackActivity;

import app.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackRequest extends StringRequest {

    public final FeedbackActivity activity;
    public final String subject;
    public final String message;

    public FeedbackRequest(FeedbackActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String subject, String message) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.subject = subject;
        this.message = message;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("subject", subject);
        // A newline is appended to the message, so "Hi" is sent as "Hi\n".
        params.put("message", message + "\n");
        DeviceInfo info = new DeviceInfo(activity);
        Map<String, String> extras = new HashMap<>();

        // Email and user_id are added only when they are non-empty. A user with neither sends just
        // subject, message and device.
        if (!info.getUserEmail().isEmpty()) {
            extras.put("email", info.getUserEmail());
        }

        if (!info.getUserId().isEmpty()) {
            extras.put("user_id", "" + info.getUserId());
        }

        JSONObject deviceObject = new JSONObject();

        try {
            // Manufacturer and model are joined with no separator, so a maker "M" and a model "X1"
            // give "MX1".
            deviceObject.put("device", Build.MANUFACTURER + Build.MODEL);
            deviceObject.put("app_name", info.context.getString(R.string.app_name));
            deviceObject.put("app_version", info.getAppVersion());
            deviceObject.put("mobile_device_id", info.getDeviceId());
            // The OS is always sent as the fixed code "A", and its version as the SDK level, for
            // example "33".
            deviceObject.put("mobile_device_os", "A");
            deviceObject.put("mobile_device_os_version", "" + Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole device object goes out as one JSON string under the form key "device".
        extras.put("device", deviceObject.toString());
        params.putAll(extras);

        return params;
    }

}
