/*
 * Declares a Retrofit service that asynchronously fetches the subscription list with a GET to
 * "/subscriptions.json".
 */
package app.network;

import app.subscription.model.SubscriptionList;
import retrofit.Callback;
import retrofit.http.GET;

public interface SubscriptionService {
    @GET("/subscriptions.json")
    void fetchSubscriptions(Callback<SubscriptionList> cb);
}
