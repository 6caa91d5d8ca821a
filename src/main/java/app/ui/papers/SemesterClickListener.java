/*
 * Handles a tap on a semester row. It stores the choice in the adapter's preferences under keys
 * that depend on the adapter's source, and queues a POST with a Basic Authorization header
 * carrying the product and institute course ids. It then clears subscription_exists and broadcasts
 * ACTION_SEARCH with fragment_name "done".
 */
package app.ui.papers;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.SearchActivity;

import app.device.KeyValue;
import app.util.AppHelpers;

import java.util.HashMap;
import java.util.Map;

public class SemesterClickListener implements View.OnClickListener {
  public final SearchResultsAdapter adapter;
  public final KeyValue semester;

  public SemesterClickListener(final SearchResultsAdapter adapter, final KeyValue semester) {
    this.adapter = adapter;
    this.semester = semester;
  }

  @Override
  public void onClick(View view) {

    // A source of "sheet" writes the recent_* keys and keeps the name as given. Any other source
    // writes the main keys with "Semester" shortened, so "Semester 3" becomes "Sem 3". The
    // semester key fills both the sem id and the product id.
    if (!adapter.source.equals("sheet")) {
      adapter.editor.putString("sem_id", semester.key);
      adapter.editor.putString("product_id", semester.key);
      String change = semester.value.replace("Semester", "Sem");

      adapter.editor.putString("sem_name", change);
      adapter.editor.apply();
    } else {
      adapter.editor.putString("recent_sem_id", semester.key);
      adapter.editor.putString("recent_product_id", semester.key);
      adapter.editor.putString("recent_sem_name", semester.value);
      adapter.editor.apply();
    }
    // The reply body is ignored and errors are only logged, so the UI moves on whatever the
    // outcome.
    Response.Listener responseListener = new Response.Listener() {
      @Override
      public void onResponse(Object response) {
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
      }
    };
    // Posts to userProfiles/add, also when the university step did not run in this process.
    StringRequest getUserInfoRequest = new StringRequest(Request.Method.POST, adapter.context.getString(R.string.domain_url) + "userProfiles/add.json",
      responseListener, errorListener) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        // The user_email and auth_key preferences are joined as email:key and passed with
        // Base64.NO_WRAP and a "Basic " prefix to AppHelpers.putEncodedHeader for the
        // Authorization entry.
        String credentials = String.format("%s:%s", adapter.prefs.getString("user_email", ""), adapter.prefs.getString("auth_key", ""));
        AppHelpers.putEncodedHeader(credentials, Base64.NO_WRAP, AppHelpers.newBuilder("Basic "), headerMap, "Authorization");
        return headerMap;
      }

      @Override
      public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", semester.key);
        // The static SearchActivity.instituteCourseId is read when Volley builds the body, which
        // happens after onClick has returned.
        params.put("institute_course_id", SearchActivity.instituteCourseId);
        return params;
      }
    };
    SSRApplication.getInstance().addToRequestQueue(getUserInfoRequest);
    // Written right after queuing, before the request has any result.
    adapter.editor.putBoolean("subscription_exists", false).apply();

    Intent intent = new Intent();
    intent.putExtra("fragment_name", "done");
    intent.setAction("ACTION_SEARCH");
    adapter.context.sendBroadcast(intent);
  }
}
