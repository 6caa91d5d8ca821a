/*
 * First step of a search flow: it downloads a list of institutes, shows them in a filterable list
 * and lets the user pick one. loadUniversities checks connectivity, then sends a GET for page 1 of
 * institutes.json on its own Volley queue. The reply replaces the universities list and builds a
 * new SearchResultsAdapter. The screen then shows either that list with its search card or a
 * no-results panel. Typing filters the adapter, the clear button empties the query, and tapping
 * the no-results panel retries the load.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.LoginForm;
import app.ui.papers.SearchResultsAdapter;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniversitySearchFragment extends Fragment {
    public static final String TAG = UniversitySearchFragment.class.getSimpleName();
    /**
     * Static and rebuilt in every onCreateView from the domain_url resource. Only the first page
     * is ever requested.
     */
    public static String univUrl = "";
    public ProgressBar progressBar;
    public List<LoginForm> universities = new ArrayList<LoginForm>();
    public RecyclerView recycler;
    public SearchResultsAdapter adapter;
    public EditText searchQuery;
    public View cleanButton, rootView;
    public CardView searchCard;
    public SharedPreferences preferences;
    /**
     * Set from each reply: true when the institutes array is empty, false otherwise.
     */
    public boolean noResults = false;
    public LinearLayout noResultsLayout;
    public TextView messageText;
    /**
     * Built in onCreateView and handed to every new SearchResultsAdapter; this fragment sends no
     * request to it.
     */
    public static String profileUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_university_search, container, false);
        getActivity().setTitle("Step 1 : Select University");
        univUrl = getResources().getString(R.string.domain_url) + "institutes.json?page=1";
        profileUrl=getActivity().getResources().getString(R.string.domain_url)+"userProfiles/add.json";
        recycler = (RecyclerView) rootView.findViewById(R.id.university_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,true);
        llm.setStackFromEnd(true);
        recycler.setLayoutManager(llm);
        noResultsLayout = rootView.findViewById(R.id.noResultsLayout);
        messageText = rootView.findViewById(R.id.msgText);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progressBar = rootView.findViewById(R.id.progress_bar);
        searchCard = rootView.findViewById(R.id.search_card);
        searchQuery = rootView.findViewById(R.id.search_query);
        cleanButton = rootView.findViewById(R.id.clean);
        // Stays hidden until a reply lists at least one institute.
        searchCard.setVisibility(View.GONE);
        Log.d(TAG, "onCreateView: checking internet connection");
            Log.d("testiing", "onCreateView: request added to queue");
            // Called before the listeners below are attached. The reply callbacks only touch views
            // already looked up above, so that order is enough.
            loadUniversities();

        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lower-cased with the device locale before filtering; for example,
                // "ABC" becomes "abc".
                String query = s.toString().toLowerCase(
                        Locale.getDefault());
                adapter.filter(query);
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty query, so the filter is
                // reset as well.
                searchQuery.setText("");
            }
        });
        Log.d("testiing", "onCreateView: showing step uiv");
        ((SearchActivity) getActivity()).showStepLayout(1);
        Log.d("testiing", "onCreateView: showed step univ");
        noResultsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UniversitySearchFragmen", "onClick");
                // Hidden before retrying; the reply or error handler shows it again if there is
                // still nothing to list.
                noResultsLayout.setVisibility(View.INVISIBLE);
                loadUniversities();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the tracker's screen-name field (&cd) to Choose University and sends a
        // screen-view hit.
        Tracker t = ((SSRApplication) getActivity().getApplication()).getTracker();
        t.set("&cd", "Choose University");
        t.send(
                new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * With no active connected network, it shows the no-results panel, a no_net toast and message,
     * and sends nothing. Otherwise it shows the progress bar and queues the request, so repeated
     * calls each create and start a fresh queue.
     */
    public void loadUniversities() {
        Context context = getActivity();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if(isConnected) {
            // Each call builds and starts its own queue, apart from the application's shared one,
            // and stops it once the reply or error is handled. Its disk cache holds up to
            // 1024 * 1024 = 1,048,576 bytes.
            Cache cache = new DiskBasedCache(FacebookSdk.getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            final RequestQueue queue = new RequestQueue(cache, network);
            queue.start();
            progressBar.setVisibility(View.VISIBLE);
            Log.d("testiing", "onCreateView: starting req " + univUrl);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, univUrl, null,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            // Stopping first means this queue's dispatcher threads end after its
                            // single reply.
                            queue.stop();
                            JSONObject jsonObject = (JSONObject) response;
                            Log.d("SemesterSearchFragment", "univ: " + jsonObject);
                            JSONArray jsonArray = jsonObject.optJSONArray("institutes");
                            // Cleared before refilling, so a retry replaces the earlier list
                            // instead of appending to it.
                            universities.clear();
                            if (jsonArray.length() > 0) {
                                noResults = false;
                            } else {
                                noResults = true;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                // A missing key becomes an empty string.
                                LoginForm university = new LoginForm();
                                university.name = obj.optString("name");
                                university.id = obj.optString("id");
                                university.abbreviation = obj.optString("abbreviation");
                                universities.add(university);
                            }
                            // An empty array such as {"institutes":[]} shows the no-results panel.
                            // messageText is not changed here, so it keeps whatever text it last
                            // held.
                            if (noResults) {
                                Log.d("UniversitySearchFragmen", "Server down");
                                searchCard.setVisibility(View.GONE);
                                recycler.setVisibility(View.GONE);
                                noResultsLayout.setVisibility(View.VISIBLE);
                            } else {
                                searchCard.setVisibility(View.VISIBLE);
                                recycler.setVisibility(View.VISIBLE);
                                noResultsLayout.setVisibility(View.GONE);
                            }
                            // A new adapter is built on every reply and replaces the one the
                            // search box filters. Text already typed is not reapplied to it.
                            adapter = new SearchResultsAdapter(getActivity(), universities, "univ", preferences, profileUrl);
                            recycler.setAdapter(adapter);
                            progressBar.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Stopped here too, so both outcomes end the queue. The search card keeps its
                    // earlier visibility.
                    queue.stop();
                    Log.d("UniversitySearchFragmen", "onError");
                    progressBar.setVisibility(View.GONE);
                    recycler.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    // Replaces any no_net text left from an earlier attempt.
                    messageText.setText(getString(R.string.sww));
                }
            });
            Log.d("testiing", "onCreateView: starting req");
            // Volley delivers both callbacks on the main thread, which is why they can change
            // views directly.
            queue.add(jsonObjectRequest);
        }
            else {
            Log.d("UniversitySearchFragmen", "No Network");
            // Offline: the search card keeps its earlier visibility, and tapping the panel calls
            // loadUniversities again.
            recycler.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), getString(R.string.no_net),
                    Toast.LENGTH_SHORT).show();
            messageText.setText(getString(com.sylavex.study.resources.R.string.no_net));
        }
    }
}
