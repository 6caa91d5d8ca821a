/*
 * Shows a subject's viva questions in a vertical list. onCreate reads the subject id and name from
 * the launching Intent into static fields, sets up the toolbar and the list, then starts
 * VivaQuestionsLoader. The loader queries AppDatabase off the main thread and stores the rows in
 * vivaQuestions, and onPostExecute then binds them to a VivaQuestionAdapter on the main thread.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppDatabase;

import com.sylavex.study.resources.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class AllVivaQuestionsListView extends AppCompatActivity {

    public final String logTag = AllVivaQuestionsListView.class.getSimpleName();

    public RecyclerView recyclerView;
    public ArrayList<HashMap<String, String>> vivaQuestions;
    /**
     * Static, so every instance of this activity shares one value and each new launch overwrites
     * it; the loader reads subjectId from here on its worker thread rather than receiving it as a
     * parameter.
     */
    public static String subjectId;
    public static String subjectName;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets that library intercept view inflation for
        // this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_viva_questions_list_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subjectId = getIntent().getStringExtra("subject_id");
        subjectName = getIntent().getStringExtra("subject_name");
        setTitle(subjectName);
        recyclerView = findViewById(R.id.content_all_viva_questions_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        VivaQuestionsLoader vivaQuestionsLoader = new VivaQuestionsLoader();
        vivaQuestionsLoader.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; finishing the activity returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class VivaQuestionsLoader extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... params) {
            AppDatabase database = new AppDatabase(AllVivaQuestionsListView.this);
            // Writes the outer field from the worker thread; onPostExecute runs only after
            // doInBackground returns, so the adapter always receives the completed list.
            vivaQuestions = database.getVivaAnswers(subjectId);
            Log.d(logTag, "doInBackground: SIZE " + vivaQuestions.size());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            recyclerView.setAdapter(new app.ui.papers.VivaQuestionAdapter(AllVivaQuestionsListView.this, vivaQuestions, null, null));
        }
    }
}
