/*
 * Lists the bookmarks marked important for one subject. onCreate sets up a vertical RecyclerView
 * and starts LoadBookmarksTask, which reads the rows for the subject_id extra off the main thread
 * and turns each into a UserRecord. When the task finishes, it hides the progress bar and either
 * attaches a BookmarkedQuestionsAdapter in "imp_bookmarks" mode or shows the empty-list text.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.papers.BookmarkedQuestionsAdapter;
import app.database.AppDatabase;
import app.device.UserRecord;

import com.sylavex.study.resources.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class ImportantBookmarksActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    public TextView noBookmarksText;

    public String subjectId;

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this screen's
     * views.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_important_bookmarks);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.imp_bookmarks_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        noBookmarksText = (TextView) findViewById(R.id.no_imp_bookmarks);
        progressBar = (ProgressBar) findViewById(R.id.imp_bookmarks_progress);

        subjectId = getIntent().getStringExtra("subject_id");

        setTitle("Important Bookmarks");

        new LoadBookmarksTask().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the call still falls through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Created and run once from onCreate. rows and items are filled in doInBackground and read
     * only in onPostExecute, which runs after it.
     */
    public class LoadBookmarksTask extends AsyncTask<Void, Void, Void> {

        public AppDatabase database;
        public ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        public ArrayList<UserRecord> items = new ArrayList<>();

        public LoadBookmarksTask() {
            database = new AppDatabase(ImportantBookmarksActivity.this);
        }

        @Override
        public Void doInBackground(Void... params) {
            rows = database.getImportantBookmarks(subjectId);
            for (int i = 0; i < rows.size(); i++) {
                UserRecord item = new UserRecord();
                item.marks = rows.get(i).get("marks");
                item.notes = rows.get(i).get("notes");
                item.question = rows.get(i).get("question");
                Log.d("ImportantBookmarks",
                        new StringBuilder("question=")
                                .append(rows.get(i).get("question")).toString());
                // Each row costs one more database lookup, turning its qp_id into the paper's
                // date.
                item.qpDate = database.getQuestionPaperDate(rows.get(i).get("qp_id"));
                item.qpId = rows.get(i).get("qp_id");

                item.questionId = rows.get(i).get("question_id");

                items.add(item);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);

            // With zero rows the list gets no adapter, and the empty message is shown instead.
            if (items.size() > 0) {
                BookmarkedQuestionsAdapter adapter =
                        new BookmarkedQuestionsAdapter(ImportantBookmarksActivity.this, items, subjectId, "imp_bookmarks");
                recyclerView.setAdapter(adapter);
            } else {
                noBookmarksText.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(aVoid);
        }

        /**
         * Runs on the UI thread before doInBackground, so the spinner is visible for the whole
         * query.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
