/*
 * Handles the subscription check response. When the server reports no match, it removes the
 * product's stored viva rows and the answers for each of the product's subjects. Any other
 * response leaves the data untouched.
 */
package app.subscription.check;

import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;

import com.android.volley.Response;

import com.sylavex.study.resources.services.CheckSubscriptionService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Check response listener.
 */
public class CheckResponseListener implements Response.Listener {
    public final AppDatabase database;
    public final String productId;

    /**
     * Instantiates a new Check response listener.
     *
     * @param checkSubscriptionService the service calling this
     * @param appDatabase              the app appDatabase
     * @param productId                the product id
     */
    public CheckResponseListener(CheckSubscriptionService checkSubscriptionService, AppDatabase appDatabase, String productId) {
        this.database = appDatabase;
        this.productId = productId;
    }

    @Override
    public void onResponse(Object response) {
        String resTxt = (String) response;
        try {
            JSONObject responseObject = new JSONObject(resTxt);
            // getJSONObject throws when subscription is absent, which lands in the catch below and
            // deletes nothing.
            JSONObject subscription = responseObject.getJSONObject("subscription");
            // match defaults to true, so a response without the flag is treated as authorized.
            // Only an explicit false triggers removal.
            boolean userIsAuthorized = subscription.optBoolean("match", true);
            if (!userIsAuthorized) {
                database.getWritableDatabase().delete("viva", "product_id=?", new String[]{String.valueOf(productId)});
                SQLiteDatabase writableDatabase = database.getWritableDatabase();
                // Subject ids come from the local database for this product, and answers are
                // removed with one delete per subject id.
                ArrayList subjectIds = database.getSubjectIds(productId);
                for (int i = 0; i < subjectIds.size(); i++) {
                    String subject_id = (String) subjectIds.get(i);
                    writableDatabase.delete("answers", "subject_id=?", new String[]{String.valueOf(subject_id)});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
