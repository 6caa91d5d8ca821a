/*
 * Lists question-paper subjects for the currently selected product in a RecyclerView. A background
 * AsyncTask reads rows from the local database, turns them into TokenBundle items and hands them
 * to a SubjectListAdapter tagged "qp". The task runs once after the activity is created. It runs
 * again whenever an "ACTION_CHANGE" broadcast arrives and the product is already stored locally;
 * otherwise the broadcast fetches the product over Volley, with listeners that receive this
 * fragment. The product id is taken from "recent_product_id", falling back to "product_id".
 */
package app.login;

import android.app.ProgressDialog;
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

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;
import app.device.TokenBundle;
import app.ui.papers.SubjectListAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class QpFragment extends Fragment {

    public static final String TAG = QpFragment.class
            .getSimpleName();
    public RecyclerView recycler;
    public SharedPreferences prefs;
    /**
     * Static, so every instance shares the last URL built by any receiver.
     */
    public static String productUrl = "";
    public AppDatabase localDb;
    public SubjectListAdapter adapter;
    public ProgressDialog progressDialog;

    public BroadcastReceiver receiver;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new SubjectsLoadTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.fragment_qp, container, false);

        Log.v("sendingcq", "type = qp");

        localDb = new AppDatabase(getActivity());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        recycler = (RecyclerView) rootView.findViewById(R.id.qp_recycler);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts with an empty list; it is attached to the recycler and filled only in
        // onPostExecute.
        adapter = new SubjectListAdapter(getActivity(), new ArrayList<TokenBundle>(), localDb, prefs, "qp");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                Log.v("QPFragment", "Broadcast received");
                // The URL and the local lookup both fall back to "product_id" when
                // "recent_product_id" is unset.
                productUrl = getString(R.string.domain_url) + "products/view/" + prefs.getString("recent_product_id", prefs.getString("product_id", "")) + ".json";
                // When the product is not stored locally, a blocking progress dialog is shown and
                // the product is POSTed for; an id of "42" gives domain_url +
                // "products/view/42.json". Otherwise the stored subjects are simply reloaded.
                if (!localDb.hasProduct(prefs.getString("recent_product_id", prefs.getString("product_id", "")))) {
                    progressDialog = ProgressDialog.show(getActivity(), "Fetching data", "Please wait...");

                    StringRequest productRequest = new StringRequest(Request.Method.POST, productUrl, new QpProductResponseListener(QpFragment.this), new QpProductErrorListener(QpFragment.this));
                    RequestQueue requestQueue = SSRApplication.getInstance().requestQueue;
                    if (requestQueue != null) {
                        // Cancelling everything tagged "product" before adding the new request
                        // means rapid broadcasts leave only the latest product request in flight.
                        requestQueue.cancelAll("product");
                    }
                    SSRApplication.getInstance().addToRequestQueue(productRequest, "product");
                } else {
                    new SubjectsLoadTask().execute();
                }
            }
        };

        // This local registration is separate from the activity-level one made in onResume, so the
        // same receiver can hear ACTION_CHANGE from both channels.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("ACTION_CHANGE"));
        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes only the activity-level registration made in onResume; the local one stays
        // until onDestroyView.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog left open from an earlier fetch is closed on return. notifyDataSetChanged then
        // redraws rows from whatever list the adapter already holds.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getActivity().registerReceiver(receiver, new IntentFilter("ACTION_CHANGE"));

    }

    /**
     * The inner class uses the fragment's localDb, prefs, recycler and adapter. doInBackground
     * reads the database off the main thread, and onPostExecute touches views on it. Each
     * execution builds its own fresh lists.
     */
    public class SubjectsLoadTask extends AsyncTask<Void, Void, Void> {

        public ArrayList<HashMap<String, String>> subjectRows = new ArrayList<>();
        public ArrayList<TokenBundle> subjectItems = new ArrayList<>();

        @Override
        public Void doInBackground(Void... voids) {
            // The product-id fallback matches the receiver's, and "qp" selects question-paper
            // subjects; an empty result leaves subjectItems empty.
            subjectRows = localDb.getSubjects(prefs.getString("recent_product_id", prefs.getString("product_id", "")), "qp");

            for (int i = 0; i < subjectRows.size(); i++) {
                TokenBundle subject = new TokenBundle();

                // subjectId holds the subject id, subjectName the name, and count the
                // question-paper count.
                subject.subjectId = (subjectRows.get(i).get("subject_id"));
                subject.subjectName = (subjectRows.get(i).get("subject_name"));
                subject.count = (subjectRows.get(i).get("qp_count"));

                subjectItems.add(subject);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Log.v("sending", "type = qp");
            // Nested scrolling is turned off so the list does not take part in nested scrolling
            // with an enclosing scroll container.
            recycler.setNestedScrollingEnabled(false);
            recycler.setAdapter(adapter);
            // The list is passed in only after the adapter is attached, and it is built anew on
            // every run of the task.
            adapter.setSubjects(subjectItems);
        }
    }
}
