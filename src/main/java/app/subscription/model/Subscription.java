package app.subscription.model;

/**
 * The type Subscription.
 */
public class Subscription {
}
