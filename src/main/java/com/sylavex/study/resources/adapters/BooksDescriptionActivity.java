/*
 * Shows one book's details. Title and author come from the intent, and the rest comes from a GET
 * to the books/view/<id>.json endpoint, sent through the app's Volley queue with a Basic
 * Authorization header. The reply's book object fills in the description, ISBN, subject, course
 * and university. Its reviews are joined with its ratings into ProfileRecord items for a
 * RecyclerView. Two tabs switch between the description and reviews layouts. The success,
 * parse-failure and network-error paths all hide the progress bar and show the description layout,
 * and both failure paths add a toast.
 */
package com.sylavex.study.resources.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.device.ProfileRecord;
import app.ui.papers.AmazonSearchListener;
import app.ui.papers.ProductAdapter;

import com.google.android.material.tabs.TabLayout;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksDescriptionActivity extends AppCompatActivity {

    public LinearLayout descriptionLayout;
    public RecyclerView reviewRecycler;
    public ProgressBar progressBar;
    public Button buyNowButton;
    /**
     * Only the response handler adds to this list, and nothing in this file clears it.
     */
    public ArrayList<ProfileRecord> reviews = new ArrayList<>();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_description);

        // Enables the up arrow, whose press onOptionsItemSelected handles by finishing the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        descriptionLayout = (LinearLayout) findViewById(R.id.description_layout);
        reviewRecycler = (RecyclerView)findViewById(R.id.review_recycler);
        reviewRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        progressBar = (ProgressBar) findViewById(R.id.books_description_progress_bar);
        buyNowButton = (Button) findViewById(R.id.buy_now_book_description);

        // Captured by the request's getHeaders, which reads the email and auth key again each time
        // Volley asks for headers.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String bookId = getIntent().getStringExtra("book_id");
        ((TextView)findViewById(R.id.book_title)).setText(getIntent().getStringExtra("book_title"));
        ((TextView)findViewById(R.id.book_author)).setText(getIntent().getStringExtra("book_author"));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        TabLayout.Tab descriptionTab = tabLayout.newTab();
        descriptionTab.setText("Description");
        tabLayout.addTab(descriptionTab);
        TabLayout.Tab reviewsTab = tabLayout.newTab();
        reviewsTab.setText("Reviews");
        tabLayout.addTab(reviewsTab);

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by their text, so this label must match the one set on
                // descriptionTab; any other tab shows the reviews layout.
                if (tab.getText().equals("Description")) {
                    findViewById(R.id.desc_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.reviews_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.desc_layout).setVisibility(View.GONE);
                    findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
                }
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        // For a bookId of 42 the URL is the domain_url string followed by books/view/42.json.
        final String url = getString(R.string.domain_url) + "books/view/" + bookId + ".json";
        // The spinner stays visible until one of the listeners below runs.
        progressBar.setVisibility(View.VISIBLE);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new BookDetailsListener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        Log.d("BooksDescription", "url=" + url);
                        Log.d("BooksDescription", "response=" + response);

                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONObject json = responseObject.optJSONObject("book");

                            // optString turns a JSON null into the text "null", which this
                            // comparison catches; in that case the description view keeps its
                            // layout text.
                            if (!json.optString("description").equals("null")) {
                                TextView description = (TextView) findViewById(R.id.description);
                                description.setText(json.optString("description"));
                            }

                            // A null ISBN hides the ISBN value, its label and the buy button;
                            // otherwise the button is shown and wired to a search built from the
                            // book object.
                            if (json.optString("isbn").equals("null")) {
                                ((TextView)findViewById(R.id.isbn)).setVisibility(View.GONE);
                                findViewById(R.id.isbn_placeholder).setVisibility(View.GONE);
                                buyNowButton.setVisibility(View.GONE);
                            } else {
                                ((TextView)findViewById(R.id.isbn)).setText(json.optString("isbn"));
                                buyNowButton.setVisibility(View.VISIBLE);
                                // Inside this anonymous listener, this refers to the
                                // BookDetailsListener, not the activity.
                                buyNowButton.setOnClickListener(new AmazonSearchListener(this, json));
                            }

                            // A book with no subject, or a subject without its product or
                            // course, leaves the rows it lacks empty.
                            try {
                                ((TextView)findViewById(R.id.subject)).setText(json.getJSONArray("subjects_books").getJSONObject(0).getJSONObject("subject").optString("name"));
                                ((TextView)findViewById(R.id.course)).setText(json.getJSONArray("subjects_books").getJSONObject(0).getJSONObject("subject").getJSONObject("product").getJSONObject("institute_course").getJSONObject("course").optString("name"));
                                ((TextView)findViewById(R.id.university)).setText(json.getJSONArray("subjects_books").getJSONObject(0).getJSONObject("subject").getJSONObject("product").getJSONObject("institute_course").getJSONObject("institute").optString("name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Ratings arrive as a separate array, so each review is matched
                            // against them below by book and user.
                            JSONArray reviewsArray = json.optJSONArray("book_reviews");
                            JSONArray ratingsArray = json.optJSONArray("book_ratings");

                            // Each review becomes a ProfileRecord.
                            for(int i = 0; i < reviewsArray.length(); i++) {
                                ProfileRecord record = new ProfileRecord();

                                JSONObject reviewObj = reviewsArray.optJSONObject(i);

                                // These two ids are the join key used against every rating in the
                                // inner loop.
                                String revBook = reviewObj.optString("book_id");
                                String revUser = reviewObj.optString("user_id");

                                record.text = reviewObj.optString("review");
                                record.timestamp = reviewObj.optString("created_at");

                                // The reviewer's display name comes from the nested user object on
                                // each review.
                                record.userName = reviewObj.optJSONObject("user").optString("name");

                                // A rating is paired with a review when both book_id and user_id
                                // match; if several match, the last one wins, and with none
                                // the rating stays unset. Cost is reviews times ratings, e.g. 20
                                // reviews and 30 ratings give 600 comparisons.
                                for (int k = 0; k < ratingsArray.length(); k++) {

                                    JSONObject ratingObj = ratingsArray.optJSONObject(k);

                                    String ratBook = ratingObj.optString("book_id");
                                    String ratUser = ratingObj.optString("user_id");

                                    if (revBook.equals(ratBook) && revUser.equals(ratUser)) {
                                        record.rating = ratingObj.optString("rating");
                                    }

                                }

                                reviews.add(record);
                            }

                            // The joined reviews are passed as the adapter's third argument, and
                            // "books" as its fourth.
                            ProductAdapter adapter = new ProductAdapter(BooksDescriptionActivity.this, null, reviews, "books");

                            // The spinner is hidden here after parsing succeeds, and by the catch
                            // below when the reply does not parse.
                            progressBar.setVisibility(View.GONE);
                            descriptionLayout.setVisibility(View.VISIBLE);

                            reviewRecycler.setAdapter(adapter);
                        } catch (JSONException e) {
                            // Any JSONException from a strictly read value above, outside the
                            // inner try, lands here; that inner try covers the subject, course and
                            // university lookups.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            descriptionLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(BooksDescriptionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.VISIBLE);
                Toast.makeText(BooksDescriptionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The credentials are "email:auth_key", and NO_WRAP keeps the Base64 output on one
                // line so no line break enters the header; for example, "a@x:k1" is sent as "Basic
                // " followed by the Base64 of those bytes.
                String creds = String.format("%s:%s", prefs.getString("user_email", ""), prefs.getString("auth_key", ""));
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };
        // Add the request to the RequestQueue.
        SSRApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item finishes this activity; every item, including home, still falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the book's details; the Amazon search reaches the activity through it.
     */
    public abstract class BookDetailsListener implements Response.Listener {
        /**
         * Captures the enclosing activity when the listener is created, so code given the listener
         * can reach the activity without the outer-class this syntax.
         */
        public final BooksDescriptionActivity activity = BooksDescriptionActivity.this;
    }
}
