/*
 * When the request fails, it hides the list and the progress bar and still runs a new
 * QuestionsLoadTask, so the question list loads even without the server reply.
 */
package app.callbacks;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylavex.study.resources.activities.FrequentQuestionsActivity;

public class FrequentQuestionsErrorListener implements Response.ErrorListener {

    public final FrequentQuestionsActivity activity;

    public FrequentQuestionsErrorListener(FrequentQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.recyclerView.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);

        activity.new QuestionsLoadTask().execute();
    }

}
