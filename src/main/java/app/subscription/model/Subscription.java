/*
 * Plain data holder for one subscription's product id, term title, abbreviations and institute
 * course id, all public mutable fields.
 */
package app.subscription.model;

/**
 * The type Subscription: a received subscription carries what a row of the change-product sheet
 * needs (the same keys as the stored subscriptions listed there).
 */
public class Subscription {
    public String product_id, term_title, institute_abbr, course_abbr, institute_course_id;
}
