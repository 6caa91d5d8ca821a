/*
 * Shows the solutions tab for the product whose id is stored in default preferences. Subscribers
 * see a list of solved subjects from the local database, other users see the product's details and
 * reviews, and a rating prompt appears after a few days of use. Control runs from onViewCreated to
 * showRestOfView, then to downloadSubscriptions, which stores the user's subscriptions and chains
 * into downloadProductDetails; that method saves the product and then either starts SubjectsTask
 * or ProductDataTask or sends ACTION_CHANGE. The receiver reacts to ACTION_CHANGE by rechecking
 * the database and rerunning showRestOfView. The preference keys products_downloaded and
 * subscription_exists decide which branch runs, and each caller must show progressDialog before a
 * download because the response handlers dismiss it.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.QuestionsListActivity;

import app.database.AppDatabase;
import app.device.DeviceInfo;
import app.device.ProfileRecord;
import app.device.SolutionItem;
import app.device.TokenBundle;
import app.sync.ContentSync;
import app.ui.papers.ProductAdapter;
import app.ui.papers.SubjectListAdapter;
import app.util.AppHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its views, preferences, database helper and download state in fields, so the network
 * callbacks and the two AsyncTask inner classes can update the screen after onCreateView has
 * returned.
 */
public class SolutionsFragment extends Fragment {
    /**
     * Log tag used by showRestOfView.
     */
    public static final String tag = SolutionsFragment.class.getSimpleName();
    public RecyclerView solutionsRecycler;
    public LinearLayout solutionView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    ArrayList<HashMap<String, String>> productRows = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> subjectRows = new ArrayList<HashMap<String, String>>();

    public RelativeLayout subscriptionLayout;
    public View errorLayout;


    public AppDatabase dbHelper;

    /**
     * Set by the loop in downloadSubscriptions. Once it is true, later non-empty responses skip
     * the per-item check and leave subscription_exists as it is. Only an empty or missing
     * subscriptions array resets it to false.
     */
    public boolean subscriptionActive = false;
    /**
     * Created by showRestOfView just before a download starts. It is dismissed by the response and
     * error handlers of both requests, and by onDestroyView.
     */
    public ProgressDialog progressDialog;
    public RecyclerView buyProductRecycler;

    /**
     * Created in onCreateView. It is registered with LocalBroadcastManager there and with the
     * activity in onResume, and each registration is removed in onDestroyView and onPause.
     */
    public BroadcastReceiver updateReceiver;
    /**
     * Found in the activity's layout rather than this fragment's root view, so the header label
     * outside the fragment can be rewritten whenever the product changes.
     */
    public TextView prodNameText;

    public SolutionsFragment() {
        // Required empty public constructor
    }

    public RelativeLayout recentLayout;
    public TextView paperDateText;
    public TextView instituteNameText;
    public TextView semNameText;
    public Button resumeButton;
    public View cancelView;
    public View completeRatingLayout;

    /**
     * These URLs are static and shared by every instance. userUrl must be set in onCreateView
     * before downloadSubscriptions posts to it.
     */
    public static String userUrl = "";
    public static String productUrl = "";
    /**
     * A separate private preferences file for the rating prompt: day count, last used date, the
     * "rate later" count, the rated flag and the like/dislike answer.
     */
    public SharedPreferences shortcutPrefs;
    public View didYouLikeLayout;
    public View likedAppView;
    public View notLikedAppView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_solutions, container, false);
        // The default preferences hold the product and user keys (product_id, user_email,
        // auth_key, recent_*) that every download and view method reads.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        shortcutPrefs = getActivity().getSharedPreferences("ShortCutPrefs", Context.MODE_PRIVATE);
        didYouLikeLayout = rootView.findViewById(R.id.did_you_like_the_app);
        prefsEditor = prefs.edit();
        // One helper serves the whole fragment: both downloads write through it and both tasks
        // read from it.
        dbHelper = new AppDatabase(getActivity());
        solutionView = (LinearLayout) rootView.findViewById(R.id.solution_view);
        solutionsRecycler = (RecyclerView) rootView.findViewById(R.id.solutions_recycler);
        solutionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        solutionsRecycler.setFocusable(false);

        buyProductRecycler = (RecyclerView) rootView.findViewById(R.id.buy_product_recycler);
        buyProductRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        subscriptionLayout = (RelativeLayout) rootView.findViewById(R.id.subscription_layout);
        // The subscriber view starts hidden. showRestOfView or downloadSubscriptions shows it only
        // after a subscription is confirmed.
        subscriptionLayout.setVisibility(View.GONE);
        errorLayout = rootView.findViewById(R.id.error_layout);
        // users/me.json is the endpoint downloadSubscriptions posts to with Basic authentication.
        SolutionsFragment.userUrl = this.getResources().getString(R.string.domain_url) + "users/me.json";
        // This is built from the product_id at creation time. downloadProductDetails rebuilds it,
        // because product_id can change between calls.
        productUrl = this.getResources().getString(R.string.domain_url) +
                "products/view/" + prefs.getString("product_id", "")
                + ".json";
        recentLayout = (RelativeLayout) rootView.findViewById(R.id.recent_layout);
        paperDateText = (TextView) rootView.findViewById(R.id.paper_date);
        instituteNameText = (TextView) rootView.findViewById(R.id.institute_name);
        semNameText = (TextView) rootView.findViewById(R.id.sem_name);
        resumeButton = (Button) rootView.findViewById(R.id.resume_btn);
        cancelView = rootView.findViewById(R.id.cancel);
        // Looked up through the activity, so the activity's layout must already contain prod_name
        // when the fragment's view is created.
        prodNameText = (TextView) getActivity().findViewById(R.id.prod_name);
        completeRatingLayout = rootView.findViewById(R.id.complete_rating_layout);
        likedAppView = rootView.findViewById(R.id.liked_app);
        notLikedAppView = rootView.findViewById(R.id.not_liked_app);
        // Runs before showRestOfView (called from onViewCreated), so an active subscription
        // already in the database sets subscription_exists and sends showRestOfView down the
        // subscriber branch without a network call.
        checkSubscriptionInDb();
        // Runs before the rating block below can make completeRatingLayout visible. Its check
        // therefore sees that layout's starting visibility, and onResume calls it again once the
        // prompt state is known.
        showRecentSubject();

        /**
         * Refreshes the subscription state, the recent subject and the product name
         * when an ACTION_CHANGE broadcast arrives
         */
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without this extra yields 0, so a plain ACTION_CHANGE always triggers
                // the full refresh.
                int whatToUpdate = intent.getIntExtra("what to update in subscription fragements", 0);

                // 126 is the payload downloadProductDetails() sends; such updates are skipped here
                if (whatToUpdate == 126) {
                    return;
                }

                // Clearing the four recent_* keys makes showRecentSubject hide the recent paper
                // card, because an empty recent_subject_name selects its hidden branch.
                // showRestOfView then reloads the list for the current product.
                checkSubscriptionInDb();
                prefs.edit().putString("recent_subject_name", "").apply();
                prefs.edit().putString("recent_date", "").apply();
                prefs.edit().putString("recent_institute", "").apply();
                prefs.edit().putString("recent_sem", "").apply();
                showRecentSubject();
                showRestOfView();
                // Rebuilds the header from univ_abbr, course_abbr and sem_name, joined with the
                // separators passed, so the label follows a changed product.
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                StringBuilder strBuilder = new StringBuilder();
                AppHelpers.appendPreference(defaultPrefs, "univ_abbr", "", strBuilder, " ");
                AppHelpers.appendPreference(defaultPrefs, "course_abbr", "", strBuilder, ", ");
                String prog_info = AppHelpers.appendPreferenceToString(defaultPrefs,
                        "sem_name",
                        "",
                        strBuilder);

                prodNameText.setText(prog_info);
            }
        };

        // This registration receives only local broadcasts. downloadProductDetails sends
        // ACTION_CHANGE through Context.sendBroadcast, which reaches the activity registration
        // made in onResume instead.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver, new IntentFilter("ACTION_CHANGE"));


        StringBuilder strBuilder = new StringBuilder();
        AppHelpers.appendPreference(prefs, "univ_abbr", "", strBuilder, " ");
        AppHelpers.appendPreference(prefs, "course_abbr", "", strBuilder, ", ");
        String prog_info = AppHelpers.appendPreferenceToString(prefs,
                "sem_name",
                "",
                strBuilder);

        prodNameText.setText(prog_info);

        // The prompt is considered only while the app is unrated and "rate later" has been pressed
        // fewer than 2 times. On a third press the whole block is skipped for good.
        int reminderDialogCount = shortcutPrefs.getInt("TAG_RATE_LATER_CLICKED_COUNT", 0);
        boolean isReviewed = shortcutPrefs.getBoolean("is_rated", false);
        if (!isReviewed && reminderDialogCount < 2) {
            // count is the number of distinct days the screen was opened, and last_used_date makes
            // sure a day is counted only once.
            int count = shortcutPrefs.getInt("count", 0);
            DeviceInfo deviceInfo = new DeviceInfo(getActivity());
            // Count each new day of use once
            if (!shortcutPrefs.getString("last_used_date", "").equals(deviceInfo.getTodayDate())) {
                shortcutPrefs.edit().putInt("count", count + 1).putString("last_used_date", deviceInfo.getTodayDate()).apply();
            }

            // The prompt appears on the fourth distinct day. Trace: day one takes count from 0 to
            // 1, days two and three reach 2 and 3, and day four reaches 4, which is greater than
            // 3.
            if (shortcutPrefs.getInt("count", 0) > 3) {


                completeRatingLayout.setVisibility(View.VISIBLE);
                // A stored "yes" or "no" answer skips the first question and opens the matching
                // follow-up view. Any other value, including the empty default, leaves the
                // question showing.
                if (shortcutPrefs.getString("did_you_like_app", "").equals("yes")) {
                    didYouLikeLayout.setVisibility(View.GONE);
                    likedAppView.setVisibility(View.VISIBLE);
                } else if (shortcutPrefs.getString("did_you_like_app", "").equals("no")) {
                    didYouLikeLayout.setVisibility(View.GONE);
                    notLikedAppView.setVisibility(View.VISIBLE);
                }

                // checkBox3 is handed the free-text feedback field and the root view through
                // OtherFeedbackToggle.
                final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkBox3);
                final EditText otherFeedbackInput = (EditText) rootView.findViewById(R.id.other_feedback);
                checkBox.setOnCheckedChangeListener(new OtherFeedbackToggle(this, otherFeedbackInput, rootView));


                TextView textView = (TextView) rootView.findViewById(R.id.did_you_find_this_helpful);
                // The question text is the liked_app_text resource with the app name filled in as
                // its format argument.
                final String defaultText = getResources().getString(R.string.liked_app_text, getString(R.string.app_name));
                textView.setText(defaultText);


                // The five buttons of the rating flow get their listeners only when the prompt is
                // shown. Each listener receives this fragment.
                rootView.findViewById(R.id.yesbutton).setOnClickListener(new LikeAppClickListener(this));

                rootView.findViewById(R.id.nobutton).setOnClickListener(new DislikeAppClickListener(this));

                rootView.findViewById(R.id.gobutton).setOnClickListener(new GoButtonClickListener(this));

                rootView.findViewById(R.id.rate_on_play_store_later).setOnClickListener(new RateLaterClickListener(this));

                rootView.findViewById(R.id.on_click_submit_button).setOnClickListener(new FeedbackSubmitListener(this));


            }
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A showing dialog would otherwise outlive the view it was opened for.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Removes the local registration made in onCreateView, so the receiver does not touch
        // views that no longer exist.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the activity registration exists only while
        // the fragment is resumed.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the recent paper card each time the tab returns, which picks up recent_*
        // values written while it was away.
        showRecentSubject();
        Tracker tracker = ((SSRApplication) getActivity().getApplication()).getTracker();
        // "&cd" is the Analytics screen-name parameter, so the screen view hit that follows is
        // recorded under this name.
        tracker.set("&cd", "Choose Subject (Solutions)");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        getActivity().registerReceiver(updateReceiver, new IntentFilter("ACTION_CHANGE"));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned every view and preference field that showRestOfView
        // reads.
        showRestOfView();
    }

    /**
     * Saves the current product through ContentSync, then chooses what to show next from
     * products_downloaded and subscription_exists. The caller must already have shown
     * progressDialog.
     */
    public void downloadProductDetails() {
        // Built again on every call so the request uses the product_id stored at this moment
        // rather than the one read in onCreateView.
        SolutionsFragment.productUrl = SSRApplication.getInstance().getString(R.string.domain_url) +
                "products/view/" + prefs.getString("product_id", "")
                + ".json";
        Log.d("downloadProductDetails", "RESOURCES_URL=" + SolutionsFragment.productUrl);

        // A POST with no body; the response string goes to ContentSync, which parses it.
        StringRequest jsonRequest =
                new StringRequest(
                        Request.Method.POST,
                        SolutionsFragment.productUrl,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object result) {
                                String response = (String) result;
                                try {
                                    Log.d("SolutionsFragment", "downloadProductDetails url=" + productUrl);
                                    Log.d("SolutionsFragment", "downloadProductDetails response=" + response);

                                    ContentSync contentSync = new ContentSync(SSRApplication.getInstance());
                                    Log.v("downloadProductDetails", "response=" + response);
                                    // A JSONException from saveProduct is handled by the catch
                                    // below, which hides the subscriber view and shows the error
                                    // layout.
                                    contentSync.saveProduct(response, dbHelper);
                                    // First successful download: the flag is set and ACTION_CHANGE
                                    // is sent without the 126 extra, so the receiver reruns
                                    // showRestOfView, which now takes its products_downloaded
                                    // branch.
                                    if (!prefs.getBoolean("products_downloaded", false)) {
                                        prefsEditor.putBoolean("products_downloaded", true).apply();

                                        // Dismissing here assumes a dialog is showing. Each caller
                                        // shows progressDialog before the request, and the failure
                                        // path of downloadSubscriptions calls this method with
                                        // that dialog still open.
                                        progressDialog.dismiss();
                                        Intent intent = new Intent("ACTION_CHANGE");
                                        SSRApplication.getInstance().sendBroadcast(intent);
                                    } else {
                                        // Later downloads refresh the list directly: subscribers
                                        // get their solved subjects, and everyone else gets the
                                        // product details and reviews.
                                        if (prefs.getBoolean("subscription_exists", false)) {
                                            new SubjectsTask().execute();
                                        } else {
                                            new ProductDataTask().execute();
                                            Intent intent = new Intent("ACTION_CHANGE");
                                            // The 126 extra makes the receiver above return at
                                            // once. Without it, the receiver would rerun
                                            // showRestOfView, which with no subscription and a
                                            // stored user_email calls downloadSubscriptions,
                                            // which calls this method again and sends another
                                            // broadcast, so the refresh would repeat.
                                            intent.putExtra("what to update in subscription fragements", 126);
                                            SSRApplication.getInstance().sendBroadcast(intent);
                                        }

                                        prefsEditor.putBoolean("products_downloaded", true).apply();


                                        progressDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    subscriptionLayout.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Network Problems", "onError downloadProductDetails()");
                                error.printStackTrace();
                                progressDialog.dismiss();
                                subscriptionLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);


                            }
                        }
                );

        // Cancelling earlier requests tagged "product" before adding the new one keeps a single
        // product download in flight, so an older response cannot overwrite a newer one.
        RequestQueue queue = SSRApplication.getInstance().requestQueue;
        if (queue != null)
            queue.cancelAll("product");
        SSRApplication.getInstance().addToRequestQueue(jsonRequest, "product");
    }

    /**
     * Posts to userUrl with the user's credentials. It stores course_id, works out
     * subscription_exists for the current product, rewrites the subscriptions table, and then
     * always calls downloadProductDetails, except when the response is not valid JSON.
     */
    public void downloadSubscriptions() {
        StringRequest jsonRequest =
                new StringRequest(
                        Request.Method.POST,
                        userUrl,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object result) {
                                final String response = (String) result;
                                AppHelpers.logValue("SolutionFragment", response, "PastSubscription");
                                try {
                                    // A body that is not JSON throws here. The catch only
                                    // dismisses the dialog, so the product download is not started
                                    // on that path.
                                    JSONObject rootResponse = new JSONObject(response);
                                    JSONObject userObject = rootResponse.optJSONObject("user");

                                    // course_id is stored only when the response includes
                                    // user_profile.product.
                                    if (userObject.optJSONObject("user_profile") != null &&
                                            userObject.optJSONObject("user_profile").optJSONObject("product") != null &&
                                            userObject.optJSONObject("user_profile").optJSONObject("product").optString("institute_course_id") != null) {
                                        prefsEditor.putString("course_id", userObject.optJSONObject("user_profile").optJSONObject("product").optString("institute_course_id")).apply();
                                    }

                                    JSONArray subscriptions = userObject.optJSONArray("subscriptions");
                                    if (subscriptions != null && subscriptions.length() > 0) {

                                        int i = 0;
                                        int count = subscriptions.length();
                                        // Items are checked in order until one matches the current
                                        // product and is unexpired. Each earlier non-matching item
                                        // writes false and shows the error view first. Example:
                                        // for [other product, this product with 80 days left], the
                                        // first item sets false and the second sets true and shows
                                        // the subscriber view.
                                        while (i < count) {
                                            Log.d("ss", "checking subscriptions");
                                            JSONObject subscription = subscriptions.optJSONObject(i);
                                            String product_id_retrieved = subscription.optString("product_id").trim();
                                            Date date;
                                            Calendar calendar = Calendar.getInstance();
                                            // The Z pattern letter parses numeric zone offsets
                                            // such as +0530. If parsing fails, calendar keeps the
                                            // current time, so adding 180 days puts the expiry in
                                            // the future and the item is treated as unexpired.
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                                            try {
                                                date = dateFormat.parse(subscription.optString("subscribed_at"));
                                                calendar.setTime(date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // A subscription stays valid for 180 days after subscribed_at
                                            calendar.add(Calendar.DAY_OF_MONTH, 180);

                                            // Both ids are trimmed, so surrounding whitespace on
                                            // either side does not stop a match.
                                            String productId = prefs.getString("product_id", "").trim();
                                            if (!subscriptionActive) {
                                                if (product_id_retrieved.equals(productId) && calendar.after(Calendar.getInstance())) {
                                                    subscriptionActive = true;
                                                    prefsEditor.putBoolean("subscription_exists", true).apply();
                                                    subscriptionLayout.setVisibility(View.VISIBLE);
                                                    errorLayout.setVisibility(View.GONE);
                                                } else {
                                                    subscriptionActive = false;
                                                    prefsEditor.putBoolean("subscription_exists", false).apply();
                                                    subscriptionLayout.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            i++;
                                        }
                                    } else {
                                        Log.d("ss", "checking subscriptions null or empty");
                                        subscriptionActive = false;
                                        prefsEditor.putBoolean("subscription_exists", false).apply();
                                        subscriptionLayout.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                    }

                                    // The table is cleared and refilled from this response, so it
                                    // mirrors the server exactly. An empty array leaves it empty,
                                    // and a missing array leaves it untouched.
                                    if (subscriptions != null) {
                                        dbHelper.getWritableDatabase().delete("subscriptions", null, null);
                                        for (int j = 0; j < subscriptions.length(); j++) {
                                            JSONObject subscription = subscriptions.optJSONObject(j);
                                            HashMap<String, String> subscriptionRow = new HashMap<>();
                                            subscriptionRow.put("subscription_id", subscription.optString("id"));
                                            subscriptionRow.put("product_id", subscription.optString("product_id"));
                                            Date date;
                                            Calendar calendar = Calendar.getInstance();
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                                            try {
                                                date = dateFormat.parse(subscription.optString("subscribed_at"));
                                                calendar.setTime(date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // The stored subscribed_at column holds the expiry
                                            // (start plus 180 days), written in the same pattern
                                            // that was parsed.
                                            calendar.add(Calendar.DAY_OF_MONTH, 180);
                                            subscriptionRow.put("subscribed_at", dateFormat.format(calendar.getTime()));

                                            JSONObject product = subscription.optJSONObject("product");
                                            subscriptionRow.put("institute_course_id", product.optString("institute_course_id"));
                                            subscriptionRow.put("term_title", product.optString("term_title"));
                                            subscriptionRow.put("PRODUCT_IMAGE", product.optString("image_url"));
                                            JSONObject institute_course = product.optJSONObject("institute_course");
                                            subscriptionRow.put("institute_id", institute_course.optString("institute_id"));
                                            subscriptionRow.put("status", subscription.optString("status"));
                                            JSONObject course = institute_course.optJSONObject("course");
                                            subscriptionRow.put("course_id", course.optString("id"));
                                            subscriptionRow.put("course_name", course.optString("name"));
                                            // checkNotEmpty returns the abbreviation when it is
                                            // non-empty and throws otherwise, with the course name
                                            // as the message.
                                            subscriptionRow.put("course_abbr", Preconditions.checkNotEmpty(course.optString("abbreviation"), course.optString("name")));

                                            JSONObject institute = institute_course.optJSONObject("institute");
                                            subscriptionRow.put("institute_name", institute.optString("name"));
                                            subscriptionRow.put("institute_abbr", institute.optString("abbreviation"));
                                            dbHelper.insertSubscription(subscriptionRow);
                                        }
                                    }

                                    // Chains into the product download, which dismisses the
                                    // progress dialog this flow opened.
                                    downloadProductDetails();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                Log.d("SPL-TEST", "ERROR ON USERS/ME.JSON");
                                error.printStackTrace();
                                Log.d("Network Problems", "onError downloadSubscriptions()");

                                // A failed subscription lookup shows the non-subscriber error
                                // view. It leaves subscription_exists and the subscriptions table
                                // as they were.
                                subscriptionLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);

                                // The product download below still runs after this message (shown
                                // only while the tabs are on screen), and it is what closes the
                                // progress dialog.
                                if (getActivity() != null)
                                    Snackbar.make(getActivity().findViewById(R.id.activity_main_root), getString(R.string.sww_updating_subscription),
                                        Snackbar.LENGTH_SHORT).show();
                                downloadProductDetails();

                            }

                        }

                ) {
                    // Sends Basic authentication built from "user_email:auth_key". NO_WRAP keeps
                    // the Base64 text on one line, because a line break would corrupt the header
                    // value.
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        AppHelpers.putEncodedHeader(String.format("%s:%s", prefs.getString("user_email", ""), prefs.getString("auth_key", "")), Base64.NO_WRAP, new StringBuilder().append("Basic "), headers, "Authorization");
                        return headers;
                    }
                };
        // As with "product", pending "subs" requests are cancelled so only the newest lookup
        // updates the view.
        RequestQueue queue = SSRApplication.getInstance().requestQueue;
        if (queue != null)
            queue.cancelAll("subs");
        SSRApplication.getInstance().addToRequestQueue(jsonRequest, "subs");
    }

    /**
     * Sets subscription_exists to true when any active subscription row matches the stored
     * product_id. It never writes false, so a value that is out of date is cleared only by
     * downloadSubscriptions. Several matching rows just write the same value again.
     */
    public final void checkSubscriptionInDb() {
        String productId = prefs.getString("product_id", "");
        ArrayList<HashMap<String, String>> activeSubscriptionTable = dbHelper.getActiveSubscriptions();
        int size = activeSubscriptionTable.size();
        for (int i = 0; i < size; i++) {
            if (productId.equals(activeSubscriptionTable.get(i).get("product_id"))) {
                prefs.edit().putBoolean("subscription_exists", true).apply();
            }
        }
    }

    /**
     * Reads the product's detail rows and reviews from the database on a background thread and
     * turns them into SolutionItem and ProfileRecord lists. It then binds them to
     * buyProductRecycler on the main thread. Rows are read with the product_id stored when the
     * task runs.
     */
    public class ProductDataTask extends AsyncTask<Void, Void, Void> {
        public ArrayList<HashMap<String, String>> solutionRows = new ArrayList<HashMap<String, String>>();
        public ArrayList<HashMap<String, String>> reviewRows = new ArrayList<HashMap<String, String>>();
        public ArrayList<SolutionItem> solutionItems = new ArrayList<>();
        public ArrayList<ProfileRecord> reviewItems = new ArrayList<>();

        @Override
        public Void doInBackground(Void... params) {
            solutionRows = dbHelper.getProductDetails(prefs.getString("product_id",""));

            reviewRows = dbHelper.getReviews(prefs.getString("product_id",""));

            // A null result from either query leaves the matching list empty rather than failing.
            if (solutionRows != null) {

                for (int i = 0; i < solutionRows.size(); i++) {


                    SolutionItem solutionItem = new SolutionItem();
                    solutionItem.courseName = (solutionRows.get(i).get("course_name"));
                    solutionItem.termTitle = (solutionRows.get(i).get("term_title"));
                    solutionItem.instituteAbbr = (solutionRows.get(i).get("institute_abbr"));
                    solutionItem.solvedAnswersText = (solutionRows.get(i).get("solved_ans_txt"));
                    solutionItem.vivaAnswersCountText = (solutionRows.get(i).get("viva_ans_count_txt"));
                    solutionItem.imageUrl = (solutionRows.get(i).get("image_url"));
                    solutionItem.showBuySolutions = (solutionRows.get(i).get("show_buy_solutions"));
                    solutionItem.buyUrl = (solutionRows.get(i).get("buy_url"));


                    solutionItems.add(solutionItem);
                }
            }

            if (reviewRows != null) {
                for (int j = 0; j < reviewRows.size(); j++) {
                    ProfileRecord reviewItem = new ProfileRecord();
                    reviewItem.userName = (reviewRows.get(j).get("user_name"));
                    reviewItem.rating = (reviewRows.get(j).get("review_rating"));
                    reviewItem.text = (reviewRows.get(j).get("review"));
                    reviewItem.timestamp = (reviewRows.get(j).get("review_timestamp"));

                    reviewItems.add(reviewItem);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            // Both lists are handed to one adapter, which shows the product details and its
            // reviews in the buy list.
            ProductAdapter productAdapter = new ProductAdapter(getActivity(), solutionItems, reviewItems,"");
            // Nested scrolling is turned off so the list scrolls together with the page around it.
            buyProductRecycler.setNestedScrollingEnabled(false);
            buyProductRecycler.setAdapter(productAdapter);
            // This local variable hides the field of the same name and is looked up again from the
            // activity, so it also works when the task finishes after a new view was created.
            TextView prodNameText = (TextView) getActivity().findViewById(R.id.prod_name);
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            StringBuilder strBuilder = new StringBuilder();
            AppHelpers.appendPreference(defaultPrefs, "univ_abbr", "", strBuilder, " ");
            AppHelpers.appendPreference(defaultPrefs, "course_abbr", "", strBuilder, ", ");
            String prog_info = AppHelpers.appendPreferenceToString(defaultPrefs,
                    "sem_name",
                    "",
                    strBuilder);
            prodNameText.setText(prog_info);

            // Builds the same label a second time, only to log it.
            SharedPreferences logPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            StringBuilder logBuilder = new StringBuilder();
            AppHelpers.appendPreference(logPrefs, "univ_abbr", "", logBuilder, " ");
            AppHelpers.appendPreference(logPrefs, "course_abbr", "", logBuilder, ", ");
            String loggedProgInfo = AppHelpers.appendPreferenceToString(logPrefs,
                    "sem_name",
                    "",
                    logBuilder);
            Log.d("product_name", "Get Review prod_name=" + loggedProgInfo);

        }


    }

    /**
     * Loads the solved subjects for the stored product_id on a background thread. It wraps each
     * row in a TokenBundle and binds the list to solutionsRecycler through SubjectListAdapter in
     * "solutions" mode.
     */
    public class SubjectsTask extends AsyncTask<Void, Void, Void> {
        public ArrayList<HashMap<String, String>> solvedSubjectRows = new ArrayList<HashMap<String, String>>();

        public ArrayList<TokenBundle> subjectItems = new ArrayList<>();

        @Override
        public Void doInBackground(Void... params) {
            solvedSubjectRows = dbHelper.getSolvedSubjects(prefs.getString("product_id",""));

            Log.d("Solution S", "mapArraylist Size" + solvedSubjectRows.size() + "");
            for (int i = 0; i < solvedSubjectRows.size(); i++) {
                // Each subject row carries its id, its name and its solved count.
                TokenBundle subjectItem = new TokenBundle();
                subjectItem.subjectId = (solvedSubjectRows.get(i).get("subject_id"));
                subjectItem.subjectName = (solvedSubjectRows.get(i).get("subject_name"));
                subjectItem.count = (solvedSubjectRows.get(i).get("qp_solved_count"));
                Integer.parseInt(solvedSubjectRows.get(i).get("qp_opened_count"));

                subjectItems.add(subjectItem);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Log.d("SS", "subjectsLists Size" + subjectItems.size() + "");
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            // The adapter gets the database helper and preferences along with the items.
            SubjectListAdapter subjectListAdapter = new SubjectListAdapter(getActivity(), subjectItems, dbHelper, prefs, "solutions");
            solutionsRecycler.setNestedScrollingEnabled(false);
            solutionsRecycler.setAdapter(subjectListAdapter);
            subjectListAdapter.notifyDataSetChanged();

            if (getActivity() != null) {
                TextView prodNameText = (TextView) getActivity().findViewById(R.id.prod_name);

                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                StringBuilder strBuilder = new StringBuilder();
                AppHelpers.appendPreference(defaultPrefs, "univ_abbr", "", strBuilder, " ");
                AppHelpers.appendPreference(defaultPrefs, "course_abbr", "", strBuilder, ", ");
                String prog_info = AppHelpers.appendPreferenceToString(defaultPrefs,
                        "sem_name",
                        "",
                        strBuilder);
                prodNameText.setText(prog_info);
            }

            // Builds the header text again, only for the log line that follows.
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            StringBuilder strBuilder = new StringBuilder();
            AppHelpers.appendPreference(defaultPrefs, "univ_abbr", "", strBuilder, " ");
            AppHelpers.appendPreference(defaultPrefs, "course_abbr", "", strBuilder, ", ");
            String prog_info = AppHelpers.appendPreferenceToString(defaultPrefs,
                    "sem_name",
                    "",
                    strBuilder);
            Log.d("product_name", "Get Soulution prod_name=" + prog_info);


        }

    }

    /**
     * Shows the recent paper card from the recent_* preferences and wires its resume and cancel
     * actions. It is called from onCreateView, onResume and the receiver.
     */
    public final void showRecentSubject() {
        // The recent paper card stays hidden while the rating prompt is shown
        if (completeRatingLayout.getVisibility() == View.VISIBLE) {
            recentLayout.setVisibility(View.GONE);
            return;
        }
        // An empty recent_subject_name means no paper is recorded; the receiver clears it this
        // way.
        if (prefs.getString("recent_subject_name", "").equals("")) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
            // The date is read once here and captured by the click listener. qp_id and
            // subject_name are read again when the button is pressed.
            final String date = prefs.getString("recent_date", "");


            // The views are filled crosswise: paper_date shows the subject name, institute_name
            // the semester, sem_name the institute, and the resume button's label is the date.
            paperDateText.setText(prefs.getString("recent_subject_name", ""));

            instituteNameText.setText(prefs.getString("recent_sem", ""));
            semNameText.setText(prefs.getString("recent_institute", ""));
            resumeButton.setText(date);

            resumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reopens the recorded question paper in QuestionsListActivity with type "qp".
                    Intent intent = new Intent(getActivity(), QuestionsListActivity.class);
                    intent.putExtra("qp_id", prefs.getString("recent_qp_id", ""));
                    intent.putExtra("subject_name", prefs.getString("recent_subject_name", ""));
                    intent.putExtra("date", date);
                    intent.putExtra("type", "qp");
                    getActivity().startActivity(intent);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hides the card; the recent_* keys stay, so the card returns on the next
                    // showRecentSubject call, for example in onResume.
                    recentLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Chooses what the tab shows from products_downloaded, subscription_exists, user_email,
     * network state and the database, and starts whatever download is needed. Each branch that
     * downloads shows progressDialog first.
     */
    public final void showRestOfView() {
        Log.d(tag,"showing rest of the view");
        // Before the first product download, a connection is required. Online, the subscription
        // lookup runs and chains into the product download; offline, only the error view and a
        // no-network message appear.
        if (!prefs.getBoolean("products_downloaded", false)) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {

                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.downloading_data), "Please Wait...");
                downloadSubscriptions();
            } else {

                errorLayout.setVisibility(View.VISIBLE);
                subscriptionLayout.setVisibility(View.GONE);
                Snackbar.make(solutionView, getString(R.string.no_net),
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Log.d("SS", "inside subs check");
            // Known subscriber: the subject list is shown from local data. The product is
            // downloaded only when the database lacks it and a connection exists.
            if (prefs.getBoolean("subscription_exists", false)) {
                Log.d(tag,"point subscription exists");
                subscriptionLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                new SubjectsTask().execute();
                String productId = prefs.getString("product_id", "");
                // hasProduct decides whether the local subject data can be used as it is or the
                // product must be fetched first.
                if(dbHelper.hasProduct(productId)) {

                    Log.d("SS", "product exists in DB");
                    new SubjectsTask().execute();
                }else {
                    Log.d("SS", "product doesn't exist in DB");
                    ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                    if ((networkInfo != null && networkInfo.isConnected())) {

                        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.downloading_data), "Please wait...");
                        downloadProductDetails();
                    } else {
                        Snackbar.make(solutionView,getString(R.string.no_net),
                                Snackbar.LENGTH_SHORT).show();

                     }
                }

            } else {
                // Not a known subscriber: a stored user_email means the user can be looked up, so
                // subscriptions are fetched again to catch a new purchase.
                Log.d(tag, "FETCHING SUBSCRIPTION FOR USER");
                if (!prefs.getString("user_email", "").equals("")) {
                    Log.d(tag, "showing dialog");
                    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                    if (isConnected) {

                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.downloading_data), "Please Wait...");
                        downloadSubscriptions();

                    } else {
                        // Offline fallback: the error view is shown along with the stored product
                        // details and reviews, so the tab still has content.
                        Snackbar.make(getActivity().findViewById(R.id.activity_main_root), getString(R.string.no_net),
                                Snackbar.LENGTH_SHORT).show();
                        subscriptionLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);

                        new ProductDataTask().execute();

                    }
                } else {

                     // No user_email means no lookup is possible, so only the stored product
                     // details and reviews are shown, with no network call.
                     subscriptionLayout.setVisibility(View.GONE);
                     errorLayout.setVisibility(View.VISIBLE);
                    new ProductDataTask().execute();

                }
            }
        }
    }
}
