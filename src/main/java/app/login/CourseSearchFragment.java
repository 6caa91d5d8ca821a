/*
 * Forms step two of a search flow. It loads the courses of the institute named in the fragment
 * arguments from the server and lists them, or shows a retry panel when the result is empty, the
 * request fails or there is no network. onCreateView builds the request URL into the static
 * courseUrl, then calls loadCourses, which reads it. Tapping the retry panel calls loadCourses
 * again. A successful response turns each JSON row into a PushRecord in the shared courses list,
 * installs a new adapter and attaches a SearchTextWatcher to the query box. The options menu opens
 * a screen for reporting a missing course.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.internal.Preconditions;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.MissingStreamActivity;
import com.sylavex.study.resources.activities.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.PushRecord;
import app.ui.papers.SearchResultsAdapter;
import app.util.AppHelpers;

public class CourseSearchFragment extends Fragment {
    public CardView searchCard;
    public RecyclerView courseRecycler;
    public SearchResultsAdapter courseAdapter;
    public SharedPreferences preferences;
    public LinearLayout noResultsLayout;
    public TextView messageText, hintLabel;
    public ProgressBar progressBar;
    /**
     * Cleared at the start of each successful response, so a reload replaces the rows instead of
     * appending to them.
     */
    public List<PushRecord> courses = new ArrayList<>();
    /**
     * Static, so every instance shares it; the most recent onCreateView decides which institute
     * loadCourses requests.
     */
    public static String courseUrl = "";
    public EditText searchQuery;
    /**
     * True when the last successful response contained zero courses; it picks which views are
     * shown.
     */
    public boolean noCourses = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // enable the options menu and refresh it if the fragment is shown
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_course_search, container, false);
        hintLabel = (TextView) view.findViewById(R.id.hint_label_text_view);
        getActivity().setTitle("Step 2 : Select Course");
        // The arguments must carry "univ_id" and "univ_abbr"; with no arguments Bundle,
        // getArguments() returns null and this line throws.
        String uni_id = getArguments().getString("univ_id");
        hintLabel.setText(AppHelpers.newBuilder("showing courses for ").append(getArguments().getString("univ_abbr")).toString());
        // For example, a univ_id of "12" gives the domain URL followed by
        // "instituteCourses/findByInstitute/12.json".
        courseUrl = getResources().getString(R.string.domain_url) + "instituteCourses/findByInstitute/" + uni_id + ".json";
        courseRecycler = (RecyclerView) view.findViewById(R.id.course_recycler);
        courseRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchCard = (CardView) view.findViewById(R.id.course_search_card);
        // The search card stays hidden until a response with at least one course makes it visible.
        searchCard.setVisibility(View.GONE);
        noResultsLayout = (LinearLayout) view.findViewById(R.id.noResultsLayout);
        messageText = (TextView) view.findViewById(R.id.msgText);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Retry hides the panel first so it does not stay on screen while the new request is in
        // flight.
        noResultsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noResultsLayout.setVisibility(View.INVISIBLE);
                loadCourses();
            }
        });
        // The response listener uses searchQuery, which is assigned below. Volley posts responses
        // to the main thread, so they arrive only after onCreateView returns.
        loadCourses();

        searchQuery = (EditText) view.findViewById(R.id.search_query);
        view.findViewById(R.id.clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery.setText("");
            }
        });
        ((SearchActivity)getActivity()).showStepLayout(2);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu mainMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_course_search, mainMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for other items lets the activity or other fragments handle them.
        if (item.getItemId() == R.id.menu_missing_course) {
            // Call the MissingStreamActivity
            Intent intent = new Intent(getActivity(), MissingStreamActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the screen name field ("&cd") on the shared analytics tracker and sends a screen
        // view on every resume, not just the first.
        Tracker mTracker = ((SSRApplication) getActivity().getApplication()).getTracker();
        mTracker.set("&cd", "Choose Stream");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Loads the courses offered by the selected institute from the server.
     */
    public void loadCourses() {
        // Requires the fragment to be attached, because both the connectivity check and the
        // callbacks use the activity.
        Context context = getActivity();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network and is treated as offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            progressBar.setVisibility(View.VISIBLE);
            JsonObjectRequest coursesRequest = new JsonObjectRequest(Request.Method.GET, courseUrl, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    JSONObject resp = (JSONObject) response;
                    Log.d("SemesterSearchFragment", "Course response=" + resp);

                    JSONArray instituteCourses = resp.optJSONArray("instituteCourses");
                    // Clearing here, inside the callback, keeps the old rows visible until the new
                    // data arrives.
                    courses.clear();
                    if (instituteCourses.length() > 0) {
                        noCourses = false;
                    } else {
                        noCourses = true;
                    }
                    for (int i = 0; i < instituteCourses.length(); i++) {
                        JSONObject row = instituteCourses.optJSONObject(i);
                        PushRecord course = new PushRecord();
                        // The row id is the institute course id.
                        course.instituteCourseId = row.optString("id");
                        course.courseId = row.optString("course_id");
                        // The institute-course row supplies "id" and "course_id", while the name,
                        // abbreviation and degree come from its nested "course" object.
                        JSONObject courseObject = row.optJSONObject("course");
                        course.name = courseObject.optString("name");
                        course.abbreviation = Preconditions.checkNotEmpty(courseObject.optString("abbreviation"), courseObject.optString("name"));
                        course.degree = courseObject.optString("degree");
                        courses.add(course);

                    }
                    // An empty result shows the retry panel and blanks the hint label; a non-empty
                    // one shows the search card and the list.
                    if (noCourses) {
                        Log.d("CourseSearchFragmen", "server down");
                        searchCard.setVisibility(View.GONE);
                        courseRecycler.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                        hintLabel.setText("");
                    } else {
                        searchCard.setVisibility(View.VISIBLE);
                        courseRecycler.setVisibility(View.VISIBLE);
                        noResultsLayout.setVisibility(View.GONE);
                    }
                    // Each response builds a new adapter over the same courses list.
                    courseAdapter = new SearchResultsAdapter(getActivity(), courses, "course", preferences);
                    courseRecycler.setAdapter(courseAdapter);
                    progressBar.setVisibility(View.GONE);

                    // The watcher receives the fragment itself, which gives it access to the list
                    // and adapter fields.
                    searchQuery.addTextChangedListener(new SearchTextWatcher(CourseSearchFragment.this));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("CourseSearchFragmen", "onError");
                    progressBar.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    messageText.setText(getString(R.string.no_net));
                }
            });

            SSRApplication.getInstance().addToRequestQueue(coursesRequest);
        } else {
            // Offline, no request is queued; the panel shows the no-network text and a toast
            // repeats it.
            progressBar.setVisibility(View.GONE);
            courseRecycler.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
            messageText.setText(getString(R.string.no_net));
            Log.d("CourseSearchFragmen", "No Network");
            Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }
    }
}
