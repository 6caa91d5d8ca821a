/*
 * Parses the user's subscription list on a worker thread and stores the profile's course id. It
 * then decides whether the selected product still has a valid subscription and inserts every
 * subscription into the local database. A subscription counts as valid for 180 days after its
 * subscribed_at time. Afterwards the activity loads the selected product on the UI thread, whether
 * or not parsing succeeded.
 */
package app.subscription;

import android.util.Log;

import app.database.AppDatabase;
import app.util.AppHelpers;

import com.google.android.gms.common.internal.Preconditions;

import com.sylavex.study.resources.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParser implements Runnable {

    public final PastSubscriptionListener listener;
    public final String json;

    public SubscriptionParser(PastSubscriptionListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        AppHelpers.logBuilder(AppHelpers.newBuilder("subscription="), json, "SS");
        try {

            // optJSONObject returns null for a missing key, so the response must contain user,
            // user_profile and product for these chained reads to work.
            JSONObject user = new JSONObject(json).optJSONObject("user");
            JSONObject userProfile = user.optJSONObject("user_profile");
            JSONObject product = userProfile.optJSONObject("product");
            String instituteCourseId = product.optString("institute_course_id");
            listener.activity.prefsEditor.putString("course_id", instituteCourseId).apply();

            JSONArray subscriptions = user.optJSONArray("subscriptions");
            if (subscriptions != null && subscriptions.length() > 0) {

                int n = subscriptions.length();
                boolean subscribed = false;
                // Trace with product P selected and entries [P expired, P valid, Q]: the first
                // pass writes false, the second writes true, and the third is skipped. The flag
                // therefore ends true if any entry matches P within its window.
                for (int i = 0; i < subscriptions.length(); i++) {
                    Log.d("ss", "checking subscriptions");
                    JSONObject sub = subscriptions.optJSONObject(i);
                    String productId = sub.optString("product_id");
                    // Both ids are trimmed before comparing, so surrounding whitespace in the
                    // response or the stored preference does not break the match.
                    productId = productId.trim();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        Date subscribedAt = dateFormat.parse(sub.optString("subscribed_at"));
                        calendar.setTime(subscribedAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Adding 180 days turns the start time into the expiry, which is then compared
                    // with the current time.
                    calendar.add(Calendar.DAY_OF_MONTH, 180);

                    // only the first matching, still valid subscription counts
                    if (!subscribed) {
                        if (productId.equals(listener.activity.prefs.getString("product_id", "").trim()) && calendar.after(Calendar.getInstance())) {
                            subscribed = true;
                            listener.activity.prefsEditor.putBoolean("subscription_exists", subscribed).apply();
                        } else {
                            subscribed = false;
                            listener.activity.prefsEditor.putBoolean("subscription_exists", subscribed).apply();
                        }
                    }

                }
            } else {
                // A missing or empty array always clears the flag, so the user is treated as
                // unsubscribed.
                Log.d("ss", "checking subscriptions null or empty");
                boolean subscribed = false;
                listener.activity.prefsEditor.putBoolean("subscription_exists", subscribed).apply();
            }

            // An empty array still passes this check but inserts nothing.
            if (subscriptions != null) {
                AppDatabase appDatabase = new AppDatabase(listener.activity);
                for (int i = 0; i < subscriptions.length(); i++) {
                    JSONObject sub = subscriptions.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subscription_id", sub.optString("id"));
                    map.put("product_id", sub.optString("product_id"));

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        Date subscribedAt = dateFormat.parse(sub.optString("subscribed_at"));
                        calendar.setTime(subscribedAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 180);
                    // The value stored under subscribed_at is the computed expiry, not the start,
                    // formatted back with the same pattern.
                    map.put("subscribed_at", dateFormat.format(calendar.getTime()));

                    JSONObject subscriptionProduct = sub.optJSONObject("product");
                    map.put("institute_course_id", subscriptionProduct.optString("institute_course_id"));
                    map.put("term_title", subscriptionProduct.optString("term_title"));
                    map.put("PRODUCT_IMAGE", subscriptionProduct.optString("image_url"));


                    JSONObject instituteCourse = subscriptionProduct.optJSONObject("institute_course");
                    map.put("institute_id", instituteCourse.optString("institute_id"));

                    map.put("status", sub.optString("status"));

                    JSONObject course = instituteCourse.optJSONObject("course");
                    map.put("course_id", course.optString("id"));
                    map.put("course_name", course.optString("name"));
                    map.put("course_abbr", Preconditions.checkNotEmpty(course.optString("abbreviation"), course.optString("name")));

                    JSONObject institute = instituteCourse.optJSONObject("institute");
                    map.put("institute_name", institute.optString("name"));
                    map.put("institute_abbr", institute.optString("abbreviation"));

                    appDatabase.insertSubscription(map);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted to the UI thread because this method runs on the thread started by
        // PastSubscriptionListener.
        listener.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.loadSelectedProduct(listener.activity);
            }
        });
    }
}
