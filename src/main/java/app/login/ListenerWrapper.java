/*
 * Holds a LoginFragment.Callback in a type that implements the Facebook SDK's login callback
 * interface.
 */
package app.login;

/* Wraps a login callback. */
public class ListenerWrapper implements com.facebook.FacebookCallback {

  public final LoginFragment.Callback listener;

  public ListenerWrapper(LoginFragment.Callback listener) {
    this.listener = listener;
  }
}
