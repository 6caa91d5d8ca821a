/*
 * Volley string request that sends missing-stream feedback as form parameters: the subject and
 * message passed to the constructor plus the device details from DeviceInfo. The caller chooses
 * the method, URL and both listeners, and the activity is kept only to build DeviceInfo when
 * Volley asks for the body.
 */
package app.callbacks;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.activities.MissingStreamActivity;

import app.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class MissingStreamFeedbackRequest extends StringRequest {
  public final MissingStreamActivity activity;
  public final String subject;
  public final String message;

  public MissingStreamFeedbackRequest(final MissingStreamActivity activity, int method, String url,
                   Response.Listener successListener, Response.ErrorListener errorListener,
                   String subject, String message) {
    super(method, url, successListener, errorListener);
    this.activity = activity;
    this.subject = subject;
    this.message = message;
  }

  /**
   * Volley calls this when building the POST body. putAll runs last, so a device key named subject
   * or message would replace the user's text.
   */
  @Override
  public Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("subject", subject);
    params.put("message", message);

    // A new DeviceInfo is built on every getParams call, so the details sent are read when the
    // body is encoded, not when the request is created.
    DeviceInfo deviceInfo = new DeviceInfo(activity);
    params.putAll(deviceInfo.getRequestParams(true));
    return params;
  }
}
