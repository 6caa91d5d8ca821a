package app.callbacks;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.FeedbackActivity;

/**
 * Error path for feedback.
 */
public class FeedbackErrorListener implements c.b.b.p.a_2 {

    public final FeedbackActivity activity;

    public FeedbackErrorListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.b.b.t error) {
        String tag = FeedbackActivity.TAG;
        error.getMessage();
        activity.progressDialog.dismiss();

        // Errors of this one type get the no-network text; every other error gets the generic
        // message.
        if (error instanceof c.b.b.l) {
            Snackbar.i(activity.findViewById(R.id.root_view), activity.getString(R.string.no_net), Snackbar.LENGTH_SHORT).k();
        } else {
            Snackbar.h(activity.findViewById(R.id.root_view), R.string.swwta, Snackbar.LENGTH_SHORT).k();
        }
    }

}
