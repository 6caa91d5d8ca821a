/*
 * Typed Volley listener that ignores the response body, for requests whose reply is not used.
 */
package app.callbacks;

import com.android.volley.Response;

public class StringResponseListener implements Response.Listener<String> {

    @Override
    public void onResponse(String response) {
    }

}
