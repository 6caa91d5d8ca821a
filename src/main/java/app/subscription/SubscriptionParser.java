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

            JSONObject user = new JSONObject(json).optJSONObject("user");
            JSONObject up = user.optJSONObject("user_profile");
            JSONObject product = up.optJSONObject("product");
            String publish_id = product.optString("institute_course_id");
            listener.activity.prefsEditor.putString("course_id", publish_id).apply();

            JSONArray s = user.optJSONArray("subscriptions");
            if (s != null && s.length() > 0) {

                int n = s.length();
                boolean boo = false;
                for (int i = 0; i < s.length(); i++) {
                    Log.d("ss", "checking subscriptions");
                    JSONObject sub = s.optJSONObject(i);
                    String psid = sub.optString("product_id");
                    psid = psid.trim();
                    SimpleDateFormat simpleDateFormatsd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        Date subat = simpleDateFormatsd.parse(sub.optString("subscribed_at"));
                        calendar.setTime(subat);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 180);

                    // only the first matching, still valid subscription counts
                    if (!boo) {
                        if (psid.equals(listener.activity.prefs.getString("product_id", "").trim()) && calendar.after(Calendar.getInstance())) {
                            boo = true;
                            listener.activity.prefsEditor.putBoolean("subscription_exists", boo).apply();
                        } else {
                            boo = false;
                            listener.activity.prefsEditor.putBoolean("subscription_exists", boo).apply();
                        }
                    }

                }
            } else {
                Log.d("ss", "checking subscriptions null or empty");
                boolean boo = false;
                listener.activity.prefsEditor.putBoolean("subscription_exists", boo).apply();
            }

            if (s != null) {
                AppDatabase appDatabase = new AppDatabase(listener.activity);
                for (int i = 0; i < s.length(); i++) {
                    JSONObject sub = s.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subscription_id", sub.optString("id"));
                    map.put("product_id", sub.optString("product_id"));

                    SimpleDateFormat simpleDateFormatsd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        Date subat = simpleDateFormatsd.parse(sub.optString("subscribed_at"));
                        calendar.setTime(subat);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 180);
                    map.put("subscribed_at", simpleDateFormatsd.format(calendar.getTime()));

                    JSONObject product1 = sub.optJSONObject("product");
                    map.put("institute_course_id", product1.optString("institute_course_id"));
                    map.put("term_title", product1.optString("term_title"));
                    map.put("PRODUCT_IMAGE", product1.optString("image_url"));


                    JSONObject ic = product1.optJSONObject("institute_course");
                    map.put("institute_id", ic.optString("institute_id"));

                    map.put("status", sub.optString("status"));

                    JSONObject c = ic.optJSONObject("course");
                    map.put("course_id", c.optString("id"));
                    map.put("course_name", c.optString("name"));
                    map.put("course_abbr", Preconditions.checkNotEmpty(c.optString("abbreviation"), c.optString("name")));

                    JSONObject institute = ic.optJSONObject("institute");
                    map.put("institute_name", institute.optString("name"));
                    map.put("institute_abbr", institute.optString("abbreviation"));

                    appDatabase.insertSubscription(map);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.loadSelectedProduct(listener.activity);
            }
        });
    }
}
