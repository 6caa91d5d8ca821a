/*
 * Fetches the semesters of one course as JSON from a URL built from the course id argument. Each
 * entry of the products array becomes a KeyValue with id as key and term_title as value, and the
 * list goes to a new SearchResultsAdapter. loadSemesters runs once from onCreateView and again on
 * each tap of the no-results view, which serves as the retry. Views are bound in onCreateView
 * before the first load, because the offline branch and both Volley callbacks update them. The URL
 * is a static field that each onCreateView overwrites, and loadSemesters reads whatever value it
 * last held.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.KeyValue;
import app.ui.papers.SearchResultsAdapter;

/**
 * Third step of the search flow. It lists the semesters of one institute course and hands them to
 * SearchResultsAdapter. The same class serves a full-screen layout and a bottom-sheet layout,
 * chosen by whether the arguments carry a "from" string.
 */
public class SemesterSearchFragment extends Fragment {
    /**
     * Argument key for the institute course id; the value is read with getString and placed
     * unchanged into the request path.
     */
    public static String INSTITUTE_COURSE_ID_KEY = "institute_course_id";

    public RecyclerView semesterRecycler;
    public SearchResultsAdapter adapter;
    /**
     * One list object for the fragment's lifetime; every adapter built from a response is handed
     * this same list.
     */
    public List<KeyValue> semesters = new ArrayList<>();

    public SharedPreferences sharedPreferences;
    public LinearLayout noResultsLayout;
    /**
     * Taken from the "course_name" argument and only passed through to the adapter; the request
     * does not use it.
     */
    public String courseName;

    public static String courseSemestersUrl = "";
    /**
     * Set on each response: true when the products array has no entries, and it decides whether
     * the list or the no-results view is shown.
     */
    public boolean emptyResult = false;
    public TextView messageText;

    public ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // A "from" string in the arguments selects the bottom-sheet layout. The back action and
        // the adapter mode branch on the same check, so all three must stay in step.
        if(getArguments().getString("from")==null)
            view = inflater.inflate(R.layout.fragment_semester_search, container, false);
        else
            view = inflater.inflate(R.layout.sem_bottom_sheet_fragment_layout, container, false);
        getActivity().setTitle("Step 3 : Select Semester");

        String instituteCourseId = getArguments().getString(INSTITUTE_COURSE_ID_KEY);
        courseName = getArguments().getString("course_name");

        // Example: with instituteCourseId "42" the URL is the domain_url string resource followed
        // by products/findByInstituteCourse/42.json.
        courseSemestersUrl = getResources().getString(R.string.domain_url)+"products/findByInstituteCourse/" + instituteCourseId + ".json";

        semesterRecycler= (RecyclerView) view.findViewById(R.id.sem_recycler);
        semesterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        noResultsLayout= (LinearLayout) view.findViewById(R.id.noResultsLayout);
        messageText = (TextView) view.findViewById(R.id.msgText);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Tapping the no-results view hides it and calls loadSemesters again; this is the only
        // retry path in the fragment.
        noResultsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UniversitySearchFragmen", "onClick");
                noResultsLayout.setVisibility(View.INVISIBLE);
                loadSemesters();
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getArguments().getString("from")!=null){
                    ((SemBottomSheetFragment)getParentFragment()).dismiss();
                }else{
                    getActivity().onBackPressed();
                }
            }
        });

        ((SearchActivity)getActivity()).showStepLayout(3);

        // The first load starts only after every view field is bound, because either outcome sets
        // the visibility of progressBar, the recycler and noResultsLayout.
        loadSemesters();
        return view;
    }
    /**
     * Reports the screen name "Choose Semester" to the application's tracker.
     */
    @Override
    public void onResume() {
        super.onResume();
        SSRApplication application = (SSRApplication) getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.set("&cd", "Choose "+"Semester");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * Checks connectivity first. Online, it shows the progress bar and queues a GET whose
     * callbacks fill the list later, so the method returns before anything is shown. Offline, it
     * sends nothing and shows the no-results view with the no_net message.
     */
    public void loadSemesters() {
        Context context = getActivity();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if(isConnected) {
            progressBar.setVisibility(View.VISIBLE);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    courseSemestersUrl,
                    null,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object rawResponse) {
                            // The listener is declared without a type parameter; a
                            // JsonObjectRequest delivers a JSONObject, so the cast holds.
                            JSONObject response = (JSONObject) rawResponse;
                            Log.d("SemesterSearchFragment", "url="+ courseSemestersUrl);
                            Log.d("SemesterSearchFragment", "Sem response="+response);
                            JSONArray jsonArray = response.optJSONArray("products");
                            // Cleared before refilling so a retry replaces the earlier entries
                            // instead of appending to them.
                            semesters.clear();
                            if(jsonArray.length()>0){
                                emptyResult = false;
                            }else
                                emptyResult = true;
                            // Example: products [{"id":"7","term_title":"Sem 1"}] yields one
                            // KeyValue with key "7" and value "Sem 1"; optString turns a missing
                            // field into an empty string instead of throwing.
                            for(int i=0; i<jsonArray.length(); i++){
                                JSONObject entry = jsonArray.optJSONObject(i);

                                KeyValue semester = new KeyValue();
                                semester.key = entry.optString("id");
                                semester.value = entry.optString("term_title");

                                semesters.add(semester);
                            }
                            // An empty array counts as no results: the recycler is hidden and the
                            // no-results view shown, yet an adapter over the empty list is still
                            // attached below.
                            if(emptyResult) {
                                Log.d("SemesterSearchActivity", "server down");
                                semesterRecycler.setVisibility(View.GONE);
                                noResultsLayout.setVisibility(View.VISIBLE);
                            } else {
                                semesterRecycler.setVisibility(View.VISIBLE);
                                noResultsLayout.setVisibility(View.GONE);
                            }
                            // The last argument tells the adapter which host it is in, "sheet" for
                            // the bottom sheet and empty for full screen; a new adapter is built
                            // on every response.
                            if(getArguments().getString("from")!=null) {
                                adapter = new SearchResultsAdapter(getActivity(), semesters, "sem", courseName, null, sharedPreferences, "sheet");
                            }else{
                                adapter = new SearchResultsAdapter(getActivity(), semesters, "sem", courseName, null, sharedPreferences, "");
                            }
                            semesterRecycler.setAdapter(adapter);
                            // The progress bar is hidden only after the adapter is set, on both
                            // the empty and the non-empty path.
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SemesterSearchActivity", "error");
                            // Any Volley failure, such as a timeout or an error status, ends like
                            // an empty result, leaving the no-results view available for a retry.
                            progressBar.setVisibility(View.GONE);
                            semesterRecycler.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            // The views above are updated regardless, and the toast is shown only
                            // when getActivity() is non-null.
                            if(getActivity()!=null){
                                Toast.makeText(getActivity(), getString(R.string.swwta), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            // The request goes onto the application-wide queue held by SSRApplication, not a queue
            // owned by this fragment.
            SSRApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        }else{
            //show No Net error
            Log.d("SemesterSearchActivity", "network error");
            semesterRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            // messageText is set only here, so after one offline attempt it keeps showing no_net
            // on later loads.
            messageText.setText(getString(R.string.no_net));
        }
    }
}
