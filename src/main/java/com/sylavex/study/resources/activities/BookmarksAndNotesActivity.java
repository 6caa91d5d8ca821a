/*
 * Lists the questions the user bookmarked for one subject, along with their marks, notes and
 * question-paper date. BookmarksLoader reads bookmark rows from AppDatabase in the background and
 * turns each row map into a UserRecord, looking up the paper date by its id. Back on the main
 * thread it either shows the no-bookmarks view or binds a BookmarkedQuestionsAdapter. A loader is
 * started from onCreate and again from every onResume, and the progress bar is shown before each
 * load and hidden after it.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppDatabase;
import app.device.UserRecord;
import app.ui.papers.BookmarkedQuestionsAdapter;

import com.sylavex.study.resources.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarksAndNotesActivity extends AppCompatActivity {

    public RecyclerView bookmarksList;
    public String subjectId = "";
    public ProgressBar progressBar;
    public BookmarkedQuestionsAdapter adapter;

    public BookmarksAndNotesActivity() {
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks_and_notes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Bookmarks and Notes");
        // getStringExtra returns null when the extra is absent, which replaces the empty-string
        // default set on the field.
        subjectId = getIntent().getStringExtra("subject_id");
        progressBar = (ProgressBar) findViewById(R.id.bookmarks_progress_bar);
        bookmarksList = (RecyclerView) findViewById(R.id.bookmarks_recycler);
        bookmarksList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        new BookmarksLoader().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new loader runs on every resume, so the list is rebuilt from the database each time
        // the screen comes back to the front.
        BookmarksLoader bookmarksLoader = new BookmarksLoader();
        bookmarksLoader.execute();
    }

    public class BookmarksLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Each loader instance starts with its own empty lists, so running the loader again does
         * not append rows to those of an earlier run.
         */
        public ArrayList<UserRecord> bookmarks = new ArrayList<>();
        public ArrayList<HashMap<String, String>> bookmarkMaps = new ArrayList<>();
        public AppDatabase database;

        BookmarksLoader() {
            // The database object is created on the thread that constructs the loader, while its
            // queries run later in doInBackground.
            database = new AppDatabase(BookmarksAndNotesActivity.this);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            bookmarkMaps = database.getBookmarkedAnswers(subjectId);
            for (int i = 0; i < bookmarkMaps.size(); i++) {
                UserRecord userRecord = new UserRecord();
                userRecord.marks = bookmarkMaps.get(i).get("marks");
                userRecord.notes = bookmarkMaps.get(i).get("notes");
                userRecord.question = bookmarkMaps.get(i).get("question");
                // Adds one extra query per bookmark to fetch the paper date by qp_id; for example,
                // 20 bookmarks cost one list query plus 20 date queries.
                userRecord.qpDate = database.getQuestionPaperDate(bookmarkMaps.get(i).get("qp_id"));
                userRecord.qpId = bookmarkMaps.get(i).get("qp_id");
                userRecord.questionId = bookmarkMaps.get(i).get("question_id");
                bookmarks.add(userRecord);
            }
            Log.d("Bookmark ", "doInBackground size: " + bookmarks.size());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            Log.d("Bookmark ", "onPostExecute size: " + bookmarks.size());
            // With no bookmarks the placeholder view replaces the list, and the spinner is hidden
            // on this path as well.
            if (bookmarks.size() == 0) {
                findViewById(R.id.no_bookmarks_found).setVisibility(View.VISIBLE);
                bookmarksList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                adapter = new BookmarkedQuestionsAdapter(BookmarksAndNotesActivity.this, bookmarks, subjectId, "bookmarks");
                bookmarksList.setAdapter(adapter);
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // Called right after a new adapter is attached, so it redraws the rows the adapter
                // was just built with.
                adapter.notifyDataSetChanged();
                findViewById(R.id.no_bookmarks_found).setVisibility(View.GONE);
            }
        }
    }
}
