/*
 * Lists frequently repeated questions for one subject. When a network connection is active, a GET
 * request is queued for the subject's frequent-question JSON, and its listeners receive this
 * activity. With no connection, QuestionsLoadTask reads the same kind of data from AppDatabase
 * instead. The task turns rows into FrequentQuestion objects and appends them to the activity's
 * shared questionItems list. It then shows either the list or a "no result" layout. The progress
 * bar is shown while loading, and the task hides it when it finishes.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import app.callbacks.FrequentQuestionsAuthRequest;
import app.callbacks.FrequentQuestionsErrorListener;
import app.callbacks.FrequentQuestionsResponseListener;
import app.database.AppDatabase;
import app.device.FrequentQuestion;
import app.ui.papers.FrequentQuestionsAdapter;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrequentQuestionsActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public FrequentQuestionsAdapter adapter;
    /**
     * Created once in onCreate; the load task appends to it rather than replacing it.
     */
    public List<FrequentQuestion> questionItems;
    public ArrayList<HashMap<String,String>> questions;
    public String subjectId;
    public LinearLayout noResultLayout;
    public AppDatabase database;
    public SharedPreferences prefs;
    public ProgressBar progressBar;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequent_questions);
        Intent intent = getIntent();
        subjectId = intent.getStringExtra("subject_id");
        questionItems = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.frequent_question_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        progressBar = (ProgressBar) findViewById(R.id.frequent_question_progress_bar);
        noResultLayout = (LinearLayout) findViewById(R.id.frequent_question_no_result_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = new AppDatabase(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setTitle("Frequent Questions");
        // Counts as online only when an active network exists and reports itself connected.
        boolean networkCheck = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            networkCheck = true;
        }
        if (networkCheck) {
            progressBar.setVisibility(View.VISIBLE);
            // For example, a subject_id of "12" requests domain_url +
            // "questions/frequent/12.json".
            String url = getString(R.string.domain_url) + "questions/frequent/" + subjectId + ".json";
            // The listeners hold this activity; the response handling is not done here.
            FrequentQuestionsAuthRequest questionsRequest = new FrequentQuestionsAuthRequest(this, Request.Method.GET, url, new FrequentQuestionsResponseListener(this), new FrequentQuestionsErrorListener(this));
            SSRApplication.getInstance().addToRequestQueue(questionsRequest);
        } else {
            // Offline fallback: the questions come from the local database instead of the server.
            new QuestionsLoadTask().execute();
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * onPreExecute runs on the main thread before doInBackground, so the progress bar is already
     * showing while the database read runs.
     */
    public class QuestionsLoadTask extends AsyncTask<Void, Void, Void> {
        FrequentQuestion item;

        @Override
        public Void doInBackground(Void... voids) {
            // getRepeatedAnswers returns one map per question, keyed by column names such as
            // "question" and "qp_id".
            questions = database.getRepeatedAnswers(subjectId);
            Log.d("FrequentQuestionsAct", "asyncTask list size=" + questions.size());

            for (int i = 0; i < questions.size(); i++) {
                item = new FrequentQuestion();
                item.question = questions.get(i).get("question");
                Log.d("FrequentQuestionsAct", "details=" + questions.get(i).get("question"));

                item.isBookmarked = questions.get(i).get("is_bookmarked");
                item.questionId = questions.get(i).get("question_id");
                item.label = questions.get(i).get("label");
                item.repetition = questions.get(i).get("repetition");
                item.subjectId = questions.get(i).get("subject_id");
                item.marks = questions.get(i).get("marks");
                item.qpDate = questions.get(i).get("qp_date");
                item.qpId = questions.get(i).get("qp_id");
                // Appends to the activity's list, so whatever it already held stays in place ahead
                // of the new rows.
                questionItems.add(item);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Hides the bar whether it was shown by onCreate or by onPreExecute.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // With zero rows, the empty-state layout replaces the list and no adapter is created.
            if (questionItems.size() == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new FrequentQuestionsAdapter(questionItems, FrequentQuestionsActivity.this);
                recyclerView.setAdapter(adapter);
                noResultLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
