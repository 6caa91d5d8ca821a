/*
 * Registers a push token and this device's details with the server by a POST on the application's
 * shared Volley queue. registerToken stops early when DeviceInfo has no auth key; otherwise the
 * request's headers and form fields are filled from new DeviceInfo instances when Volley asks for
 * them. Only a successful reply for type 0 records in DeviceInfo's preferences that the token was
 * sent. Errors are ignored and leave that flag unchanged.
 */
package app.sync;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.device.DeviceInfo;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegistrar {

    public Context context;

    public DeviceRegistrar(Context context) {
        this.context = context;
    }

    public void registerToken(final String token, final int type){

        DeviceInfo info = new DeviceInfo(context);

        // With no auth key no request is made, so the type 0 sent flag is not set either.
        if(info.getAuthKey().equals("")){
            return;
        }

        String url = context.getString(R.string.domain_url) + "mobileAppInstalls/add.json";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        // Other type values send the same request but record nothing on success.
                        if(type==0)
                        {
                            DeviceInfo deviceInfo = new DeviceInfo(context);
                            deviceInfo.prefs.edit().putBoolean(deviceInfo.fcmSentKey, true).apply();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders()  {
                Map<String, String>  params = new HashMap<String, String>();

                DeviceInfo deviceInfo = new DeviceInfo(context);

                // Basic authentication from the user's email and auth key, Base64 on one line so
                // the header value has no break.
                String creds = String.format("%s:%s", deviceInfo.getUserEmail(), deviceInfo.getAuthKey());
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }

            // getBody is not overridden, so Volley form-encodes these fields as the POST body.
            @Override
            public Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String, String>();

                DeviceInfo deviceInfo = new DeviceInfo(context);

                params.put("user_id", deviceInfo.getUserId());

                //device info
                params.put("registration_token", token);
                params.put("mobile_app_id", context.getPackageName());
                params.put("app_version", deviceInfo.getAppVersion());
                params.put("mobile_device_id", deviceInfo.getDeviceId());
                // Brand "Acme" and model "X1" give "Acme-X1".
                params.put("mobile_device_name", Build.BRAND+"-"+ Build.MODEL);
                params.put("mobile_device_os", "A");
                // The SDK level as text, for example "33".
                params.put("mobile_device_os_version", ""+Build.VERSION.SDK_INT);

                return params;
            }
        };

        SSRApplication.getInstance().addToRequestQueue(stringRequest);

    }
}
