/*
 * A StringRequest for the help form that keeps the email, subject and message. It builds its form
 * body only when Volley asks for params, and at that point it adds the activity's error text and
 * the device details.
 */
package app.callbacks;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.activities.NeedHelpActivity;

import app.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class NeedHelpRequest extends StringRequest {
  public final NeedHelpActivity activity;
  public final String email;
  public final String subject;
  public final String message;

  public NeedHelpRequest(final NeedHelpActivity activity, int method, String url,
                  Response.Listener successListener, Response.ErrorListener errorListener,
                  String email, String subject, String message) {
    super(method, url, successListener, errorListener);
    this.activity = activity;
    this.email = email;
    this.subject = subject;
    this.message = message;
  }

  @Override
  public Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("subject", subject);

    // The message becomes the user's text, a blank line, then activity.errorText and a newline.
    // For example, message "Crash" with errorText "E1" gives "Crash\n\nE1\n".
    StringBuilder sb = new StringBuilder().append(message).append("\n\n");
    sb.append(activity.errorText).append("\n");
    params.put("message", sb.toString());

    DeviceInfo deviceInfo = new DeviceInfo(activity);
    // putAll runs last, so a device parameter named email, subject or message would replace the
    // form value.
    params.putAll(deviceInfo.getRequestParams(false));
    return params;
  }
}
