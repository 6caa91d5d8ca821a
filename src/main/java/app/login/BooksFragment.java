/*
 * Shows the local database's "books" subjects for the current product in a RecyclerView, or a
 * message when there are none. onCreateView creates the database helper, preferences and an empty
 * SubjectListAdapter, then starts a LoadSubjectsTask. That task reads rows off the UI thread and
 * hands them to the adapter in onPostExecute. One BroadcastReceiver starts a fresh load whenever
 * it fires. It is registered twice: with LocalBroadcastManager for "ACTION_CHANGE" for the life of
 * the view, and with the activity for "ACTION_SEARCH" between onResume and onPause.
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

import com.sylavex.study.resources.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.AppDatabase;
import app.device.TokenBundle;
import app.ui.papers.SubjectListAdapter;

public class BooksFragment extends Fragment {
    public RecyclerView subjectsRecycler;
    public TextView emptyMessageView;
    public SubjectListAdapter subjectsAdapter;
    public AppDatabase dataHelper;
    public SharedPreferences preferences;
    public BroadcastReceiver refreshReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_books, container, false);
        Log.v("sendingcb", "type = books");
        // The helper and preferences must exist before the adapter and the first task are created,
        // because both read them.
        dataHelper = new AppDatabase(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        emptyMessageView = (TextView) view.findViewById(R.id.no_books_available);
        subjectsRecycler = (RecyclerView) view.findViewById(R.id.subjects_recycler);
        subjectsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list and is attached to the recycler only in
        // onPostExecute, so nothing is shown until the first load finishes.
        subjectsAdapter = new SubjectListAdapter(getActivity(), new ArrayList<TokenBundle>(), dataHelper, preferences, "books");
        // The database query runs on the AsyncTask worker thread; every view change waits for
        // onPostExecute on the UI thread.
        new LoadSubjectsTask().execute();

        // The same receiver object serves both registrations, so either action triggers a new,
        // independent LoadSubjectsTask.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("BooksFragment", "Broadcast received");
                new LoadSubjectsTask().execute();
            }
        };
        // This local registration stays active while the view exists and is paired with the
        // unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("ACTION_CHANGE"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the local registration from onCreateView; the activity-level registration is
        // handled separately in onPause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is unregistered from the Context, the same one it is registered with in
        // onResume().
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current list without querying the database again.
        if (subjectsAdapter != null)
            subjectsAdapter.notifyDataSetChanged();
        // This activity-level registration for "ACTION_SEARCH" is added on every resume and
        // removed on every pause, so it is active only while the fragment is resumed.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("ACTION_SEARCH"));
    }

    /**
     * Reads the subject list from the database and shows it in the list.
     */
    public class LoadSubjectsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task instance owns its own lists, so overlapping loads started by broadcasts never
         * share or append to one list.
         */
        public ArrayList<HashMap<String, String>> subjectNames = new ArrayList<>();
        public ArrayList<TokenBundle> subjectList = new ArrayList<>();

        @Override
        public Void doInBackground(Void... params) {
            // The product id is "recent_product_id" when set, otherwise "product_id", otherwise
            // the empty default; for example, with only "product_id" stored, that value is used.
            subjectNames = dataHelper.getSubjects(preferences.getString("recent_product_id", preferences.getString("product_id", "")), "books");
            // Each row map becomes one TokenBundle; a key missing from a row leaves the matching
            // field null.
            for (int i = 0; i < subjectNames.size(); i++) {
                TokenBundle subject = new TokenBundle();
                // Each subject row carries its id, its name and its book count.
                subject.subjectId = subjectNames.get(i).get("subject_id");
                subject.subjectName = subjectNames.get(i).get("subject_name");
                subject.count = subjectNames.get(i).get("books_count");        // number of books for the subject

                subjectList.add(subject);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            Log.v("sending", "type = " + "books");
            // Disabling nested scrolling hands scroll gestures to the enclosing scroll container.
            subjectsRecycler.setNestedScrollingEnabled(false);
            // Setting the same adapter again on each load is harmless; setSubjects then replaces
            // its contents.
            subjectsRecycler.setAdapter(subjectsAdapter);
            subjectsAdapter.setSubjects(subjectList);
            // Zero rows shows the empty message; any other count hides it so it cannot linger from
            // an earlier empty load.
            if (subjectList.size() == 0) {
                emptyMessageView.setVisibility(View.VISIBLE);
            } else {
                emptyMessageView.setVisibility(View.GONE);
            }

        }
    }
}
