/*
 * Builds the subscription check request with a Basic Authorization header. Its email and key come
 * from a DeviceInfo supplied at construction rather than from activity preferences, so it works
 * from a service with no activity.
 */
package app.subscription.check;

import app.device.DeviceInfo;
import app.util.AppHelpers;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.sylavex.study.resources.services.CheckSubscriptionService;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Check Subscription Request.
 */
public class CheckSubscriptionRequest extends StringRequest {

    /**
     * Held for the life of the request; its getters are called each time the headers are built.
     */
    public final DeviceInfo credentials;


    /**
     * Instantiates a new Check subscription.
     *
     * @param checkSubscriptionService the service launching us
     * @param method                   the http method
     * @param url                      the url
     * @param responseListener         the response listener
     * @param errorListener            the error listener
     * @param credentials              the credentials
     */
    public CheckSubscriptionRequest(CheckSubscriptionService checkSubscriptionService, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, DeviceInfo credentials) {
        super(method, url, responseListener, errorListener);
        this.credentials = credentials;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> map = new HashMap<>();
        // Formatted as email:key before encoding, the same shape as the other subscription
        // requests.
        String cred = String.format("%s:%s", credentials.getUserEmail(), credentials.getAuthKey());
        AppHelpers.putEncodedHeader(cred, Base64.NO_WRAP, new StringBuilder().append("Basic "), map, "Authorization");
        return map;
    }
}
