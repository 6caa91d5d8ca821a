/*
 * Hosts the app's main screen. On creation it either sends the user to login or university
 * selection and closes, or builds the toolbar, a bottom navigation bar and a fragment container
 * whose content that bar swaps. Product switching goes through a bottom sheet. The sheet lists
 * active subscriptions from the local AppDatabase first, then appends those fetched through the
 * Retrofit SubscriptionService; a second sheet lists expired ones loaded on a background task.
 * Refresh, product loading and logout go through the shared Volley queue held by SSRApplication,
 * each with listener objects that receive this activity, while preferences carry login state, the
 * selected product and subscription counts.
 */
package com.sylavex.study.resources;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.subscription.AuthHeaderRequest;
import app.subscription.LogoutCancelListener;
import app.subscription.LogoutConfirmListener;
import app.subscription.LogoutErrorListener;
import app.subscription.LogoutSuccessListener;
import app.subscription.PastSubscriptionRequest;
import app.subscription.PastSubscriptionListener;
import app.subscription.RefreshErrorListener;
import app.subscription.RefreshResponseListener;
import app.subscription.UpdateErrorListener;
import app.subscription.model.SubscriptionList;
import app.subscription.model.Subscription;
import app.database.AppDatabase;
import app.network.SubscriptionService;
import app.network.ServiceGenerator;
import app.ui.papers.ProductChangeAdapter;
import app.ui.papers.PastProductAdapter;
import app.login.ResourcesFragment;
import app.login.SubscriptionsFragment;
import app.device.DeviceInfo;
import app.device.SettingRecord;
import app.device.SyncCallback;
import app.sync.ContentSync;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.activities.LoginActivity;
import com.sylavex.study.resources.activities.SearchActivity;
import com.sylavex.study.resources.services.CheckSubscriptionService;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// MainActivity class implementation start
public class MainActivity extends AppCompatActivity implements SyncCallback
{
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Each dialog is kept in a public field so code holding the activity can reach it after the
     * request that opened it is sent.
     */
    public ProgressDialog refreshDialog, logoutDialog;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AppDatabase database;

    /**
     * Static, so it holds the bar of the most recently created main layout, shared by every
     * instance of this activity.
     */
    public static BottomNavigationView bottomNavigationBar;
    public View rootView;
    public int startStep = 1, endStep = 1;
    public boolean pendingMainSheet = false;
    public SubscriptionService subscriptionService;
    /**
     * Replaced with a fresh, connected client on every onStart.
     */
    public GoogleApiClient googleSignInClient;

    // attachBaseContext method override
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets the Calligraphy interceptor set up in
        // onCreate act on views as they are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The profile tab's expired subscriptions open the past-products sheet, its active ones the
     * main change-product sheet.
     */
    @Override
    public void showExpiredSubscriptions() {
        showPastProductsSheet(this);
    }

    @Override
    public void showActiveSubscriptions() {
        showMainSheet();
    }

    /**
     * Yes and No are handled by listener objects that hold this activity; the dialog itself sends
     * no request.
     */
    @Override
    public void confirmLogout() {
        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(this);
        logoutDialog.setTitle("Log out");
        logoutDialog.setMessage("All downloaded data will be lost. Are you sure you want to logout?");

        LogoutConfirmListener confirmListener = new LogoutConfirmListener(this);
        logoutDialog.setPositiveButton("Yes", confirmListener);

        LogoutCancelListener cancelListener = new LogoutCancelListener(this);
        logoutDialog.setNegativeButton("No", cancelListener);

        logoutDialog.create();
        logoutDialog.show();
    }

    // onActivityResult start
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelling the screen opened with request 0 closes this activity too.
        if (requestCode == 0)
        {
            if (resultCode == RESULT_CANCELED)
            {
                finish();
            }
        }
    }

    // onCreate method implementation start
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The database and preferences are set up before any routing, because the navigation
        // listener, showMainSheet and the refresh and product requests all read them.
        database = new AppDatabase(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // ViewPump is initialised before the first setContentView so that both the splash and the
        // main layout are inflated with the default font applied.
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(
                new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                )
        );
        ViewPump.init(builder.build());

        // The splash layout shows while two preference flags pick the route. No university chosen
        // and not logged in goes to LoginActivity. No university chosen but logged in goes to
        // SearchActivity at the "university" step. Only a chosen university builds the main screen
        // here.
        setContentView(R.layout.layout_splashscreen);
        if (!prefs.getBoolean("is_univ_selected", false))
        {
            if (!prefs.getBoolean("is_logged_in", false))
            {
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                // finish() does not return, so after either redirect the install date and service
                // setup at the end of onCreate still run.
                finish();
            }
            else
            {
                Intent i = new Intent(this, SearchActivity.class);
                Log.d("Login", "no login SearchActivity");
                i.putExtra("stepNo", "university");
                startActivity(i);
                finish();
            }
        }
        else
        {
            // The main layout replaces the splash; rootView is the anchor for the offline Snackbar
            // in onOptionsItemSelected and is only set on this path.
            setContentView(R.layout.activity_main);
            rootView = findViewById(R.id.activity_main_root);

            final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(mToolbar);

            // Both buttons open the same change-product sheet.
            findViewById(R.id.product_change_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openMainSheet(MainActivity.this);
                }
            });

            findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openMainSheet(MainActivity.this);
                }
            });
            setTitle("");

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The fragment is final so the navigation listener can reuse the same fragment instance.
            final SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
            ft.replace(R.id.root_frame, subscriptionsFragment);
            ft.commit();
            // The sheet opens at once only when the flag is set and at least one active
            // subscription is stored; the flag is then cleared so it opens a single time.
            if (pendingMainSheet && database.getActiveSubscriptions().size() > 0)
            {
                showMainSheet();
                pendingMainSheet = false;
            }
            bottomNavigationBar = (BottomNavigationView) findViewById(R.id.bottomNavigationBar);
            bottomNavigationBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
            {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item)
                {

                    switch (item.getItemId())
                    {

                        case R.id.navigation_my_content:
                            // Start the default change product sheet until the exam listing is loaded
                            if (!prefs.getBoolean("products_downloaded", false))
                            {
                                showMainSheet();
                            }
                            else
                            {
                                subscriptionsFragment.showContents();
                            }
                            return true;
                        case R.id.navigation_extras:
                            // The container is shown and the subscriptions fragment's own view
                            // hidden. ExtrasFragment then replaces whatever currently fills
                            // root_frame, after getProductUnlockDetails has been called on the
                            // subscriptions fragment.
                            findViewById(R.id.root_frame).setVisibility(View.VISIBLE);
                            subscriptionsFragment.view.setVisibility(View.GONE);
                            subscriptionsFragment.getProductUnlockDetails();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            final ExtrasFragment extrasFragment = new ExtrasFragment();
                            fragmentTransaction.replace(R.id.root_frame, extrasFragment);
                            fragmentTransaction.commit();
                            return true;
                        case R.id.resources:
                            // Same switch as the extras tab, with ResourcesFragment and without
                            // the unlock-details call.
                            findViewById(R.id.root_frame).setVisibility(View.VISIBLE);
                            subscriptionsFragment.view.setVisibility(View.GONE);
                            getSupportFragmentManager().beginTransaction().replace(R.id.root_frame, new ResourcesFragment()).commit();
                            return true;

                    }
                    // Returning false for an unknown item tells BottomNavigationView not to mark
                    // it as selected.
                    return false;
                }
            });
        }

        DeviceInfo deviceInfo = new DeviceInfo(this);
        // The install date is written only while the key is missing or empty, so the first launch
        // fixes it as day-month-year, each part in two or four digits.
        if (deviceInfo.prefs.getString(deviceInfo.installDateKey, "").equals("")) {
            String time = new SimpleDateFormat("dd-MM-yyyy")
                .format(Calendar.getInstance().getTime());
            deviceInfo.prefs
                .edit()
                .putString(deviceInfo.installDateKey, time)
                .apply();
        }
        // Built from the stored email and auth key, either of which is null if never saved;
        // showMainSheet calls fetchSubscriptions on this field.
        subscriptionService = ServiceGenerator.createService(
            SubscriptionService.class,
            prefs.getString("user_email", null),
            prefs.getString("auth_key", null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_activity_options_menu, menu);
        return true;
    }

    /**
     * Static entry points for code that holds the activity; openPastProducts passes its context
     * separately, and showPastProductsSheet casts that context.
     */
    public static void openPastProducts(MainActivity mainActivity, Context context)
    {
        mainActivity.showPastProductsSheet(context);

    }

    public static void openMainSheet(MainActivity mainActivity)
    {
        mainActivity.showMainSheet();
    }

    // onDestroy method implementation begins
    @Override
    public void onDestroy()
    {
        // The filter accepts every request, so all requests in the app-wide queue are cancelled
        // whatever their tag, not only those this activity sent.
        super.onDestroy();
        // Cancelling all pending requests
        SSRApplication.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter()
        {
            @Override
            public boolean apply(Request<?> request)
            {
                return true;
            }
        });
    }

    // onOptionItemSelected method overiding
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only refresh_option does anything, yet true is returned for every item, marking
        // unhandled ones as consumed too.
        int id = item.getItemId();
        if (id == R.id.refresh_option)
        {
            // Preparing the connectivity manager for network test and proceed
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); // checking network status
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // A null active network, or one not connected, takes the Snackbar branch and sends
            // nothing.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected)
            {
                // show progressdialog
                refreshDialog = ProgressDialog.show(this, "Refreshing", "Please wait...");

                // request string
                String RESOURCES_URL = getResources().getString(R.string.domain_url) + "users/me.json";

                // Posts to users/me.json with AuthHeaderRequest; the response goes to
                // PastSubscriptionListener and errors to UpdateErrorListener, both holding this
                // activity, and refreshDialog is left showing here.
                AuthHeaderRequest jsonObjectRequest = new AuthHeaderRequest(
                        this,
                        Request.Method.POST,
                        RESOURCES_URL,
                        new PastSubscriptionListener(this),
                        new UpdateErrorListener(this)
                );
                // The field is read directly and may still be null if nothing has called
                // getRequestQueue. Earlier "subs" requests are cancelled so only the latest
                // refresh stays queued, and addToRequestQueue creates the queue when needed.
                RequestQueue queue = SSRApplication.getInstance().requestQueue;
                if (queue != null)
                {
                    queue.cancelAll("subs");
                }
                SSRApplication.getInstance().addToRequestQueue(jsonObjectRequest, "subs");
            }
            else
            {
                // else Disconnect snackbar
                String toastText = this.getString(com.sylavex.study.resources.R.string.no_net);
                Snackbar.make(rootView, toastText, Snackbar.LENGTH_SHORT).show();
            }

        }
        return true;

    }

    // deleteRecursive method implementation
    public static boolean deleteRecursive(File fileOrDirectory)
    {
        // Deletes depth first. A path that listFiles cannot list, such as a plain file, is deleted
        // directly. A directory has its files deleted and subdirectories recursed into, then is
        // deleted itself. Only the last delete decides the result, so child failures are ignored
        // and a missing path returns false. For d holding a.txt and sub/b.txt: a.txt, b.txt, sub,
        // then d.
        if (fileOrDirectory.exists())
        {

            File[] files = fileOrDirectory.listFiles();
            if (files == null)
            {
                return fileOrDirectory.delete();
            }
            for (int i = 0; i < files.length; i++)
            {

                if (files[i].isDirectory())
                {
                    deleteRecursive(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        return fileOrDirectory.delete();
    }

    // this method will load selected product and send as response on response listener
    public static void loadSelectedProduct(MainActivity mainActivity)
    {

        // The id comes from the stored product_id; with none saved the URL ends in
        // "products/view/.json".
        String RESOURCES_URL = mainActivity.getResources().getString(com.sylavex.study.resources.R.string.domain_url) + "products/view/" + mainActivity.prefs.getString("product_id", "") + ".json";
        Log.d("SPL-TEST", "RESOURCES_URL=" + RESOURCES_URL);
        // The plain string response goes to RefreshResponseListener and failures to
        // RefreshErrorListener, both holding the activity.
        StringRequest jsonHttpRequest = new StringRequest(Request.Method.POST,
                RESOURCES_URL,
                new RefreshResponseListener(mainActivity),
                new RefreshErrorListener(mainActivity)
        );
        // Same pattern as refresh: any queued "product" request is cancelled first, so only one
        // product load stays queued.
        RequestQueue queue = SSRApplication.getInstance().requestQueue;
        if (queue != null)
        {
            queue.cancelAll("product");
        }
        SSRApplication.getInstance().addToRequestQueue(jsonHttpRequest, "product");
    }

    public static void logout(MainActivity mainActivity)
    {
        // The dialog is stored on the activity, where the logout listeners that receive it can
        // reach it.
        mainActivity.logoutDialog = new ProgressDialog(mainActivity);
        mainActivity.logoutDialog.setMessage("Logging out");
        mainActivity.logoutDialog.show();
        String logoutUrl = mainActivity.getString(R.string.domain_url) + "users/mobileLogout.json";
        // Posts to users/mobileLogout.json; success and failure go to LogoutSuccessListener and
        // LogoutErrorListener.
        Request jsonRequest = new PastSubscriptionRequest(
                mainActivity,
                Request.Method.POST,
                logoutUrl,
                new LogoutSuccessListener(mainActivity),
                new LogoutErrorListener(mainActivity)
        );
        jsonRequest.setTag(TAG);
        SSRApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    public final void showPastProductsSheet(Context context)
    {
        // The context must be an instance of AppCompatActivity, or the cast throws ClassCastException.
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(context, 0);

        // Step 1. Inflate layout
        View view = ((AppCompatActivity) context).getLayoutInflater()
                .inflate(R.layout.past_products_layout, null);

        // Step 2. Set the custom view to the layout
        bottomSheet.setContentView(view);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.past_products_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The sheet is shown before the task finishes and the list fills in afterwards; with no
        // expired subscriptions no adapter is set and the list stays empty.
        new ProductListLoadTask(recyclerView).execute();

        bottomSheet.show();
    }

    // Load products from database
    public class ProductListLoadTask extends AsyncTask<Void, ArrayList<HashMap<String, String>>, Void>
    {
        /**
         * Target list, touched only in onPostExecute on the main thread.
         */
        public RecyclerView recyclerView;
        /**
         * Replaced wholesale by the database result in doInBackground.
         */
        public ArrayList<HashMap<String, String>> productRows = new ArrayList<HashMap<String, String>>();
        public ArrayList<SettingRecord> products = new ArrayList<SettingRecord>();

        public ProductListLoadTask(RecyclerView recyclerView)
        {
            this.recyclerView = recyclerView;
        }

        @Override
        public Void doInBackground(Void... voids)
        {
            // Runs off the main thread. Each expired row becomes one SettingRecord, with the image
            // read from the upper-case "PRODUCT_IMAGE" key and the other fields from lower-case
            // keys.
            productRows = database.getExpiredSubscriptions();
            for (int i = 0; i < productRows.size(); i++)
            {
                SettingRecord record = new SettingRecord();
                record.courseName = productRows.get(i).get("course_name");
                record.termTitle = productRows.get(i).get("term_title");
                record.instituteAbbr = productRows.get(i).get("institute_abbr");
                record.imageUrl = productRows.get(i).get("PRODUCT_IMAGE");
                products.add(record);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            // Runs on the main thread, where the RecyclerView may be touched; an adapter is
            // attached only when at least one record was loaded.
            if (products.size() > 0)
            {
                PastProductAdapter adapter = new PastProductAdapter(MainActivity.this, products);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    //checkBookmarkSync class start
    public class BookmarkSyncTask extends AsyncTask<Void, Void, Void>
    {

        /**
         * A separate AppDatabase built from the given context, shadowing the activity's own
         * database field inside this task.
         */
        public AppDatabase database;

        public BookmarkSyncTask(Context context)
        {

            this.database = new AppDatabase(context);
            Log.d("Extras", "checkBookmarkSync executed");
        }

        @Override
        public Void doInBackground(Void... voids) {
            SQLiteDatabase db = this.database.getWritableDatabase();
            ContentSync contentSync = new ContentSync(database.context);
            String selectQuery = "SELECT * FROM bookmarks";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQuery, null);
                // On an empty table moveToFirst puts the cursor past the end, so isAfterLast is
                // true at once and saveBookmark is never called.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    contentSync.saveBookmark(
                            cursor.getString(cursor.getColumnIndex("question_id")),
                            cursor.getString(cursor.getColumnIndex("note")),
                            cursor.getString(cursor.getColumnIndex("sync_status")));
                    cursor.moveToNext();
                }
            } catch (SQLiteException e) {
                // A failed read, such as a missing bookmarks table, creates the table with its
                // three VARCHAR columns so the next run's query succeeds; nothing is passed to
                // ContentSync on that run.
                Log.d("SQL Error", "BookMarkTable not created");
                String createQuery = "CREATE TABLE IF NOT EXISTS bookmarks ( question_id VARCHAR , note VARCHAR, sync_status VARCHAR )";
                db.execSQL(createQuery);
            } finally {
                // The finally block closes the cursor on both paths; it is still null when
                // rawQuery itself threw.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }
    }

    /**
     * Builds the change-product sheet in two passes: first it shows the stored active
     * subscriptions, then it appends the ones the Retrofit call returns. The adapter is shared by
     * both passes.
     */
    public final void showMainSheet()
    {

        ArrayList<HashMap<String, String>> subscriptions;
        ArrayList<HashMap<String, String>> myDataset = new ArrayList<>();
        ArrayList<String> productNames = new ArrayList<>();

        final BottomSheetDialog bottomSheet = new BottomSheetDialog(this, 0);

        // Step 1. Inflate layout
        View view = getLayoutInflater().inflate(R.layout.change_product_layout, null);

        Log.d("MainActivity", "showMainSheet before setContentView");

        // Step 2. Set the custom view to the layout
        bottomSheet.setContentView(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bottom_sheet_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        String courseAbbr;

        subscriptions = database.getActiveSubscriptions();

        for (int i = 0; i < subscriptions.size(); i++)
        {

            courseAbbr = subscriptions.get(i).get("course_abbr");
            // A missing abbreviation arrives as the literal string "null", not a Java null. The
            // first five characters of course_name (all of a shorter name) stand in for it.
            if (courseAbbr.equals("null"))
            {
                String courseName = subscriptions.get(i).get("course_name");
                courseAbbr = courseName.substring(0, Math.min(5, courseName.length()));
            }
            // For institute_abbr "XU", course_abbr "null", course_name "Physics" and term_title
            // "Term 2" the label is "XU Physi, Term 2". myDataset is filled in the same order, so
            // position i matches in both lists.
            String subDetails = subscriptions.get(i).get("institute_abbr") + " "
                    + courseAbbr + ", "
                    + subscriptions.get(i).get("term_title");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("product_id", subscriptions.get(i).get("product_id"));
            map.put("term_title", subscriptions.get(i).get("term_title"));
            map.put("institute_abbr", subscriptions.get(i).get("institute_abbr"));
            map.put("institute_course_id", subscriptions.get(i).get("institute_course_id"));
            map.put("course_abbr", courseAbbr);
            myDataset.add(map);
            productNames.add(subDetails);
        }

        // Counts are stored as strings, e.g. "3"; apply writes them to disk asynchronously.
        prefsEditor.putString("active_subs_count", productNames.size() + "").apply();
        final ProductChangeAdapter adapter = new ProductChangeAdapter
                (productNames, this, database, bottomSheet, prefs, myDataset);
        recyclerView.setAdapter(adapter);

        View expiredSubscriptionsLabel = view.findViewById(R.id.expired_subscription_label);
        TextView expiredSubscriptionsTextView = (TextView) view.findViewById(R.id.expired_subscription_text_view);
        TextView expiredArrow = (TextView) view.findViewById(R.id.expired_subscription_arrow_btn);
        ArrayList<HashMap<String, String>> expiredSubscriptions = database.getExpiredSubscriptions();
        prefsEditor.putString("expired_subs_count", expiredSubscriptions.size() + "").apply();

        // The expired label gets a click listener only when expired rows exist; otherwise the text
        // and arrow are greyed and tapping does nothing.
        if (expiredSubscriptions.size() > 0)
        {
            expiredSubscriptionsLabel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openPastProducts(MainActivity.this, MainActivity.this);
                }
            });
        }
        else
        {
            expiredSubscriptionsTextView.setTextColor(Color.parseColor("#42000000"));
            expiredArrow.setTextColor(Color.parseColor("#42000000"));
        }

        // The callback arrives after the sheet is built. Received rows are appended after the
        // stored ones, using course_abbr as received without the "null" fallback above.
        subscriptionService.fetchSubscriptions(new Callback<SubscriptionList>() {
            @Override
            public void success(SubscriptionList subscriptionList, Response response) {
                ArrayList<HashMap<String, String>> subscriptions = new ArrayList<>();
                ArrayList<String> productNames = new ArrayList<>();

                Iterator<Subscription> iterator = subscriptionList.subscriptions.iterator();
                while (iterator.hasNext()) {
                    Subscription received = iterator.next();
                    // Each received subscription is listed like the stored ones above
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("product_id", received.product_id);
                    map.put("term_title", received.term_title);
                    map.put("institute_abbr", received.institute_abbr);
                    map.put("institute_course_id", received.institute_course_id);
                    map.put("course_abbr", received.course_abbr);
                    subscriptions.add(map);
                    productNames.add(received.institute_abbr + " " + received.course_abbr + ", " + received.term_title);
                }
                adapter.productNames.addAll(productNames);
                adapter.products.addAll(subscriptions);
                // The start is computed after addAll: with 3 stored and 2 received rows the size
                // is 5, so start is 3 and count 2.
                int start = adapter.productNames.size() - productNames.size();
                int count = productNames.size();
                adapter.notifyItemRangeInserted(start, count);
            }

            // On failure the sheet keeps only the stored rows.
            @Override
            public void failure(RetrofitError error) {
            }
        });

        Log.d("MainActivity", "showMainSheet bottomSheet.findViewById");
        View navigateToOtherProduct = view.findViewById(R.id.navigate_other_product_label);
        navigateToOtherProduct.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens SearchActivity at the "semester" step.
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("stepNo", "semester");
                startActivity(intent);

            }
        });
        bottomSheet.show();
    }

    @Override
    public void onResume()
    {
        // The bookmark sync runs on every resume, before the superclass call.
        new BookmarkSyncTask(this).execute();
        super.onResume();
    }

    @Override
    public void onStart()
    {
        // A new client is built and connected on every start, replacing the field's earlier value.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
        clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleSignInClient = clientBuilder.build();
        googleSignInClient.connect();
        super.onStart();
        // The start time is saved in milliseconds on each start.
        prefs.edit().putLong("CURRENT_TIME", System.currentTimeMillis()).apply();
        new BookmarkSyncTask(this).execute();
        // Calling startService each time is allowed; if the service already runs, Android delivers
        // the new start to the existing instance.
        startService(new Intent(this, CheckSubscriptionService.class));
    }
}
