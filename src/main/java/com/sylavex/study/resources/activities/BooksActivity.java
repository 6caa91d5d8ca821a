/*
 * Fetches the list of books for one subject from the server and displays it. onCreate reads the
 * subject id and name from the Intent and checks connectivity. When offline it shows a message
 * straight away; otherwise it queues a Volley GET to books/listBySubject/<id>.json that carries
 * Basic auth built from stored preferences. The response listener parses the JSON into
 * DeviceRecord items, adds them to books and binds a BookListAdapter. A parse error, a request
 * error and an empty result all end with the spinner hidden and the no-result layout shown.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceRecord;
import app.ui.papers.BookListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksActivity extends AppCompatActivity {

    public RecyclerView booksList;
    public ProgressBar progressBar;
    public LinearLayout noResultLayout;
    public BookListAdapter adapter;
    /**
     * Filled only by the response callback, and created once per activity instance.
     */
    public ArrayList<DeviceRecord> books = new ArrayList<>();
    public TextView messageText;


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Declared final so the anonymous request subclass below can read it when Volley asks for
        // headers.
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        booksList = (RecyclerView) findViewById(R.id.books_recycler);
        progressBar = (ProgressBar) findViewById(R.id.books_activity_progressbar);
        // The spinner is visible from the start, and every outcome path below hides it.
        progressBar.setVisibility(View.VISIBLE);
        noResultLayout = (LinearLayout) findViewById(R.id.books_no_result_layout);
        booksList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageText = (TextView) findViewById(R.id.msgText);

        String subjectId = getIntent().getStringExtra("subject_id");
        Log.d("BooksActivity", "subjectID" + subjectId);
        setTitle(getIntent().getStringExtra("subject_name"));

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            StringRequest booksRequest = new StringRequest(Request.Method.GET, getString(R.string.domain_url) +
                    "books/listBySubject/" + subjectId + ".json", new Response.Listener() {
                @Override
                public void onResponse(Object responseObject) {
                    String response = (String) responseObject;
                    Log.d("BooksDescription", "books/listBySubject/ response" + response);
                    try {
                        Log.d("SS", "books " + response);
                        JSONObject jObj = new JSONObject(response);
                        // optString returns a default for a missing key instead of throwing, so
                        // one absent field does not stop the loop. A reply without a books array
                        // throws here and ends in the no-result layout below.
                        JSONArray bookArray = jObj.getJSONArray("books");
                        Log.d("BooksActivity", "bookArray size=" + bookArray.length());
                        for (int i = 0; i < bookArray.length(); i++) {
                            JSONObject bookObj = bookArray.optJSONObject(i);
                            DeviceRecord book = new DeviceRecord();
                            book.id = bookObj.optString("id");
                            book.title = bookObj.optString("title");
                            book.author = bookObj.optString("author");
                            book.imageUrl = bookObj.optString("image_url");
                            Log.d("BooksActivity", "Books Activity: " + bookObj.optString("image_url"));
                            // Rating counts are kept as the strings the server sent, with no
                            // numeric parsing.
                            book.ratingsCount = bookObj.optString("book_ratings_count");
                            book.ratingsCountText = bookObj.optString("book_ratings_count_text");
                            books.add(book);
                        }
                        Log.d("BooksActivity", "bookList size=" + books.size());
                        adapter = new BookListAdapter(BooksActivity.this, books);
                        booksList.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);
                        // An empty books array still attaches an adapter, one with no rows, and
                        // then shows the no-result layout over the list.
                        if (books.isEmpty()) {
                            noResultLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not a valid JSON object or lacks the books
                        // array; the screen is treated as having no results.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley routes network failures, timeouts and non-success HTTP statuses to
                    // this listener.
                    Log.d("BooksActivity", "onError");
                    progressBar.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Volley calls this while sending the request, so the credentials come from
                    // the preferences as they are at that moment.
                    HashMap<String, String> headers = new HashMap<>();
                    String credentials = String.format("%s:%s", preferences
                            .getString("user_email", ""), preferences
                            .getString("auth_key", ""));
                    String auth = "Basic " + Base64.encodeToString(credentials.getBytes(),
                            Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };

            // The request queue is owned by the application singleton, not by this activity.
            SSRApplication.getInstance()
                    .addToRequestQueue(booksRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
            // On the offline path no request is made, and the no-result message text is replaced
            // with a connection hint.
            messageText.setText("Please check your internet connection and try again.");
            Snackbar.make(findViewById(R.id.activity_books), "No Internet Connection",
                    Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
