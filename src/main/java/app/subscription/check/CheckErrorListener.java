/*
 * Error side of the subscription check: a failed request is only logged, so no local data is
 * removed when the server cannot be reached or answers with an error.
 */
package app.subscription.check;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.sylavex.study.resources.services.CheckSubscriptionService;

/**
 * The type Check error listener.
 */
public class CheckErrorListener implements Response.ErrorListener {

    /**
     * Instantiates a new Check error listener.
     *
     * @param checkSubscriptionService the service calling this
     */
    public CheckErrorListener(CheckSubscriptionService checkSubscriptionService) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
