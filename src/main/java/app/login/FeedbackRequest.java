/*
 * Posts a feedback message as a Volley string request whose form parameters are built on demand.
 * They are a fixed subject, the message, and the device parameters DeviceInfo returns for the
 * owning fragment's activity.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.device.DeviceInfo;

/**
 * The request to take feedback messages
 */
public class FeedbackRequest extends StringRequest {

  public final SolutionsFragment owner;
  public final String message;

  public FeedbackRequest(SolutionsFragment owner, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, String message) {
    super(method, url, responseListener, errorListener);
    this.owner = owner;
    this.message = message;
  }

  @Override
  public Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("subject", "Message on Negative Feedback Page");
    params.put("message", message);
    // Added last, so any device parameter that uses the key "subject" or "message" replaces the
    // value set above.
    params.putAll(new DeviceInfo(owner.getActivity()).getRequestParams(true));
    return params;
  }
}
