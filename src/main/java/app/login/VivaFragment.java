/*
 * Fragment that shows one of two views of the stored product, chosen by a preference flag, and
 * reloads on every resume and on each ACTION_CHANGE broadcast. loadContent starts one of two
 * AsyncTasks. Each one reads AppDatabase rows in the background, maps them to holder objects, and
 * in onPostExecute sets an adapter and switches between the content card and the no-subscription
 * layout. prefs and localDb are created in onCreateView and used by both tasks, so onCreateView
 * must run before any load. The one receiver is registered with LocalBroadcastManager for the life
 * of the view, and with the activity from onResume to onPause.
 */
package app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;
import app.device.ProfileRecord;
import app.device.SolutionItem;
import app.device.TokenBundle;
import app.ui.papers.ProductAdapter;
import app.ui.papers.SubjectListAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Viva tab. With a subscription it lists the viva subjects of the stored product. Without one it
 * shows that product's details and reviews in the purchase list.
 */
public class VivaFragment extends Fragment {

    public static final String TAG = VivaFragment.class.getSimpleName();
    /**
     * Registered in two places, so each unregister call must match its own registration:
     * onDestroyView for the local one and onPause for the activity one.
     */
    public BroadcastReceiver receiver;
    public SharedPreferences prefs;
    public RecyclerView vivaRecycler;
    public RecyclerView buyProductRecycler;
    /**
     * A new AppDatabase is created each time the view is created, and both tasks share it.
     */
    public AppDatabase localDb;
    /**
     * R.id.solutions_card, shown by the viva task and hidden by the product task.
     */
    public View contentView;
    public View noSubscriptionLayout;
    /**
     * Shows the no-viva message when the viva task finds no subjects.
     */
    public TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_viva2, container, false);
        messageView = (TextView) rootView.findViewById(R.id.viva_question_text_view);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        localDb = new AppDatabase(getActivity());
        vivaRecycler = (RecyclerView) rootView.findViewById(R.id.viva_recycler);
        // A layout manager is set on each list before any adapter, as RecyclerView needs one to
        // lay out rows.
        vivaRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        buyProductRecycler = (RecyclerView) rootView.findViewById(R.id.buy_product_recycler_viva);
        buyProductRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));


        contentView = rootView.findViewById(R.id.solutions_card);
        noSubscriptionLayout = rootView.findViewById(R.id.no_subscription_layout_viva);

        // Any "ACTION_CHANGE" broadcast reloads the content through the same path as onResume.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                loadContent();
            }
        };

        // Registered with LocalBroadcastManager, so only in-process "ACTION_CHANGE" broadcasts
        // reach it this way.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("ACTION_CHANGE"));

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the LocalBroadcastManager registration made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the activity registration made in onResume.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content is reloaded on every resume, so returning to the tab picks up changes to the
        // subscription flag or the product id.
        getActivity().registerReceiver(receiver, new IntentFilter("ACTION_CHANGE"));
        // Each call starts a new task with its own lists. If two tasks overlap, the one that
        // finishes last sets the adapter and visibilities.
        loadContent();
        // Log Analytics
        Tracker t = ((SSRApplication) getActivity().getApplication()).getTracker();

        // Screen name.
        t.set("&cd", "Choose Subject (Viva)");

        // Sent on every resume, so each return to the tab counts as a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The "subscription_exists" flag picks the task, and a missing flag counts as no subscription.
     * Both tasks read the database off the main thread and touch views only in onPostExecute.
     */
    public final void loadContent() {
        if (prefs.getBoolean("subscription_exists", false)) {
            // Example: subscription_exists true gives the subject list; false or unset gives the
            // product card.
            new VivaSubjectsLoadTask().execute();
        } else {
            new ProductDataTask().execute();
        }
    }

    /**
     * Loads the viva subjects of the stored "product_id" and fills the subject list.
     */
    public class VivaSubjectsLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Fresh lists for each task instance, so results from earlier loads never carry over.
         */
        public ArrayList<HashMap<String, String>> subjectRows = new ArrayList<>();
        public ArrayList<TokenBundle> subjectItems = new ArrayList<>();

        @Override
        public Void doInBackground(Void... voids) {

            // An unset product_id queries with "". "viva" picks the viva subjects.
            subjectRows = localDb.getSubjects(prefs.getString("product_id", ""), "viva");

            Log.d("VivaFragment", "arrayList.size()=" + subjectRows.size());

            // Each subject row carries its id, its name and its viva answer count.
            for (int i = 0; i < subjectRows.size(); i++) {
                TokenBundle subject = new TokenBundle();

                // Map.get returns null for a column the row lacks, and the holder then keeps null.
                subject.subjectId = (subjectRows.get(i).get("subject_id"));
                subject.subjectName = (subjectRows.get(i).get("subject_name"));
                subject.count = (subjectRows.get(i).get("viva_ans_count"));

                subjectItems.add(subject);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }

            // An empty result shows the no-viva-questions message instead of the list. Either way
            // the content card replaces the no-subscription layout.
            if (subjectRows.size() > 0) {
                // The adapter gets localDb, prefs and "viva" as well as the rows.
                SubjectListAdapter adapter = new SubjectListAdapter(getActivity(), subjectItems, localDb, prefs, "viva");
                vivaRecycler.setNestedScrollingEnabled(false);
                vivaRecycler.setAdapter(adapter);
                messageView.setVisibility(View.GONE);
                vivaRecycler.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.no_viva_questions));
                vivaRecycler.setVisibility(View.GONE);
            }

            // Runs for both outcomes above, so an empty result still hides the no-subscription
            // layout.
            noSubscriptionLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Loads product details and reviews for the stored "product_id" and shows them with the
     * no-subscription layout.
     */
    public class ProductDataTask extends AsyncTask<Void, Void, Void> {

        public ArrayList<HashMap<String, String>> solutionRows = new ArrayList<>();
        public ArrayList<HashMap<String, String>> reviewRows = new ArrayList<>();

        public ArrayList<SolutionItem> solutionItems = new ArrayList<>();
        public ArrayList<ProfileRecord> reviewItems = new ArrayList<>();


        @Override
        public Void doInBackground(Void... voids) {

            // Both queries use the same stored product_id, "" if unset.
            solutionRows = localDb.getProductDetails(prefs.getString("product_id", ""));

            reviewRows = localDb.getReviews(prefs.getString("product_id", ""));

            // A null details result leaves solutionItems empty, and the adapter then gets no
            // product rows.
            if (solutionRows != null) {

                for (int i = 0; i < solutionRows.size(); i++) {
                    SolutionItem item = new SolutionItem();
                    item.courseName = (solutionRows.get(i).get("course_name"));
                    item.termTitle = (solutionRows.get(i).get("term_title"));
                    item.instituteAbbr = (solutionRows.get(i).get("institute_abbr"));
                    item.solvedAnswersText = (solutionRows.get(i).get("solved_ans_txt"));
                    item.vivaAnswersCountText = (solutionRows.get(i).get("viva_ans_count_txt"));
                    item.imageUrl = (solutionRows.get(i).get("image_url"));
                    // Copied as the stored string, with no parsing.
                    item.showBuySolutions = (solutionRows.get(i).get("show_buy_solutions"));
                    item.buyUrl = (solutionRows.get(i).get("buy_url"));

                    solutionItems.add(item);

                }
            }

            // A null review result leaves reviewItems empty, so the adapter receives an empty
            // review list.
            if (reviewRows != null) {


                for (int i = 0; i < reviewRows.size(); i++) {
                    ProfileRecord review = new ProfileRecord();

                    review.userName = (reviewRows.get(i).get("user_name"));
                    review.rating = (reviewRows.get(i).get("review_rating"));
                    review.text = (reviewRows.get(i).get("review"));
                    review.timestamp = (reviewRows.get(i).get("review_timestamp"));
                    reviewItems.add(review);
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

            // Built even when both lists are empty. The last argument is passed as "".
            ProductAdapter productAdapter = new ProductAdapter(getActivity(), solutionItems, reviewItems, "");
            buyProductRecycler.setNestedScrollingEnabled(false);
            buyProductRecycler.setAdapter(productAdapter);
            // Only the viva list is hidden; messageView keeps whatever state an earlier viva load
            // left.
            vivaRecycler.setVisibility(View.GONE);

            // Looked up in the activity's whole view hierarchy, not this fragment's root view.
            TextView prodName = (TextView) getActivity().findViewById(R.id.prod_name);
            // The same default preferences as prefs, fetched again here.
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The heading joins university, course and semester. For example, "MU", "BE" and "Sem
            // 5" give "MU BE, Sem 5". Unset values are left empty, leaving only the separators.
            StringBuilder prodNameB = new StringBuilder();
            prodNameB.append(defaultPrefs.getString("univ_abbr", "")).append(" ");
            prodNameB.append(defaultPrefs.getString("course_abbr", "")).append(", ");
            prodNameB.append(defaultPrefs.getString("sem_name", ""));
            prodName.setText(prodNameB.toString());

            // This is the inverse of the viva task: the no-subscription layout is shown and the
            // content card hidden.
            noSubscriptionLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);

        }
    }
}
