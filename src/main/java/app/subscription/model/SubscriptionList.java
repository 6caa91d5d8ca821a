package app.subscription.model;

import java.util.List;

/**
 * The type Subscription list.
 */
public class SubscriptionList {
    /**
     * List of subscriptions.
     */
    public List<Subscription> subscriptions = null;
}
