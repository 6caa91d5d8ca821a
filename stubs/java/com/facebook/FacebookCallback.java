/* Stand-in for the Facebook SDK's FacebookCallback (not served by any registry here): a marker interface only;
   the app's ListenerWrapper implements it and declares no methods. */
package com.facebook;

/**
 * Has no methods and no type parameter, unlike the SDK's FacebookCallback<RESULT>, which has
 * onSuccess, onCancel and onError.
 */
public interface FacebookCallback {
}
