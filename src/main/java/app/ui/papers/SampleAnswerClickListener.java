/*
 * On tap, checks the local sample_answers table for rows under the stored product_id. If any
 * exist, it opens QuestionsListActivity in sample_answer mode. Otherwise it shows the screen's
 * progress dialog and, when a network is connected, posts an authenticated request for the sample
 * paper, whose reply is handled by SampleAnswerResponseListener and SampleAnswerErrorListener.
 * Without a connection, it hides the dialog and shows the no_net toast.
 */
package app.ui.papers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.QuestionsListActivity;

public class SampleAnswerClickListener implements View.OnClickListener {
    public final ProductAdapter screen;
    public SampleAnswerClickListener(ProductAdapter screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        final SQLiteOpenHelper storedAnswerManager = screen.answerStore;
        Boolean sampleAnswerExists;
        // The id is passed as a bound LIKE argument, so any % or _ characters in it act as
        // wildcards.
        String productId = screen.prefs.getString("product_id", "");

        // Only the row count is needed, so the cursor and database are both closed before
        // branching.
        SQLiteDatabase database = storedAnswerManager.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "SELECT * FROM sample_answers WHERE product_id LIKE ?", new String[]{productId});
        sampleAnswerExists = cursor.getCount() > 0;
        cursor.close();
        database.close();
        if (sampleAnswerExists) {
            Log.d("Sample answer", "product exists");

            Intent openFile = new Intent(screen.context, QuestionsListActivity.class);
            openFile.putExtra("type", "sample_answer");
            // subject_name is given as a single space here, not a real subject name.
            openFile.putExtra("subject_name", " ");
            openFile.putExtra("product_id", screen.prefs.getString("product_id", ""));
            screen.context.startActivity(openFile);

        } else {
            Log.d("Sample answer", "product does not exists");
            ProductAdapter outer = screen;
            final String currentProductId = outer.prefs.getString("product_id", "");
            // The dialog is shown before the connectivity check, which is why the offline branch
            // has to hide it again.
            outer.progressDialog.show();

            Log.d("Sample answer", "product_id=" + outer.prefs.getString("product_id", " "));

            // Example: product_id 42 gives domain_url +
            // "question-papers/view-sample.json?product_id=42", sent with the POST method.
            final String sampleAnswersApiUrl = outer.context.getString(R.string.domain_url) + "question-papers/view-sample.json?product_id=" + outer.prefs.getString("product_id", "");
            boolean connected;
            Context context = outer.context;
            NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            connected = (activeNetwork != null) && activeNetwork.isConnected();

            if (connected) {
                // The response listener gets the product id read before the request, so rows are
                // saved under that id.
                SampleAnswerRequest sampleAnswersRequest = new SampleAnswerRequest(outer, Request.Method.POST, sampleAnswersApiUrl,
                        new SampleAnswerResponseListener(outer,currentProductId), new SampleAnswerErrorListener(outer));
                // Queued on the application-wide Volley queue; the request adds a Basic auth
                // header from the same preferences.
                SSRApplication.getInstance().addToRequestQueue(sampleAnswersRequest);
            } else {
                outer.progressDialog.hide();
                Toast.makeText(outer.context, outer.context.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            }
        }


    }
}
