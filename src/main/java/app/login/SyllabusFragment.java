/*
 * Lists the subjects of the current product on a syllabus screen, reading them from the local
 * database in a background task. The product id comes from preferences: recent_product_id, falling
 * back to product_id. While the fragment is resumed, an ACTION_CHANGE broadcast triggers a
 * refresh. If the product isn't stored locally, it is fetched over the network behind a progress
 * dialog, and ProductResponseListener saves it and reruns LoadSubjectsTask. Otherwise the task
 * runs at once.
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

public class SyllabusFragment extends Fragment {

    public static final String TAG = SyllabusFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it. It is rebuilt on each broadcast as domain_url +
     * "products/view/" + id + ".json"; for example, id 42 gives <domain_url>products/view/42.json.
     */
    public static String productUrl = "";
    public SubjectListAdapter adapter;
    public BroadcastReceiver receiver;
    public SharedPreferences preferences;
    public AppDatabase database;
    public RecyclerView recycler;
    /**
     * Assigned only when a network fetch starts; the product response and error listeners are what
     * dismiss it.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_syllabus, container, false);
        Log.v("sendingcm", "type = module");
        database = new AppDatabase(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        recycler = view.findViewById(R.id.syllabus_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty. It is attached to the recycler and filled only in LoadSubjectsTask's
        // onPostExecute.
        adapter = new SubjectListAdapter(getActivity(), new ArrayList<>(), database, preferences, "module");
        new LoadSubjectsTask().execute();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("QPFragment", "Broadcast received");
                productUrl = getResources().getString(R.string.domain_url) + "products/view/" + preferences.getString("recent_product_id", preferences.getString("product_id", "")) + ".json";
                if (!database.hasProduct(preferences.getString("recent_product_id", preferences.getString("product_id", "")))) {
                    // Shown before the request is queued, so whichever product listener fires can
                    // dismiss it.
                    progressDialog = ProgressDialog.show(getActivity(), "Fetching data", "Please wait...");
                    StringRequest request = new StringRequest(Request.Method.POST, productUrl, new ProductResponseListener(SyllabusFragment.this), new ProductErrorListener(SyllabusFragment.this));
                    // Drop any product request still pending before queueing the new one
                    RequestQueue queue = SSRApplication.getInstance().requestQueue;
                    if (queue != null) {
                        queue.cancelAll("product");
                    }
                    // Tagged "product", so the cancelAll above drops this request if another
                    // broadcast arrives before it finishes.
                    SSRApplication.getInstance().addToRequestQueue(request, "product");
                } else new LoadSubjectsTask().execute();
            }
        };
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume: unregistering a receiver that isn't
        // registered throws IllegalArgumentException. The pairing also limits broadcast handling
        // to the resumed fragment.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        getActivity().registerReceiver(receiver, new IntentFilter("ACTION_CHANGE"));
    }

    /**
     * Inner class, so it reads the fragment's database and preferences directly. As with any
     * AsyncTask, each instance can execute only once, which is why every refresh creates a new
     * one.
     */
    public class LoadSubjectsTask extends AsyncTask<Void, Void, Void> {

        public ArrayList<HashMap<String, String>> subjects = new ArrayList<>();
        public ArrayList<TokenBundle> subjectItems = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... args) {
            // Runs on the background thread. Each returned row is a map holding subject_id and
            // subject_name.
            subjects = database.getSubjects(preferences.getString("recent_product_id", preferences.getString("product_id", "")), "qp");
            for (int i = 0; i < subjects.size(); i++) {
                TokenBundle bean = new TokenBundle();
                // Each subject travels in a TokenBundle with its id and its name.
                bean.subjectId = subjects.get(i).get("subject_id");
                bean.subjectName = subjects.get(i).get("subject_name");
                subjectItems.add(bean);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.v("sending", "type = module");
            recycler.setNestedScrollingEnabled(false);
            // The adapter is attached here, on the main thread, after the background read has
            // filled subjectItems.
            recycler.setAdapter(adapter);
            adapter.setSubjects(subjectItems);
        }
    }
}
