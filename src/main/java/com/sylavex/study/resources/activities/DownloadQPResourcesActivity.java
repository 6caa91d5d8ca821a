/*
 * Shows the question papers, or the solved papers, stored for one subject, and lets the user
 * delete that subject's downloaded files. onCreate reads the subject and list type from the
 * launching intent and prepares the list view. It then starts QuestionPaperLoadTask, which reads
 * rows from AppDatabase off the main thread and turns each row into an ArticleRecord. On the main
 * thread the task then builds a QpListAdapter from those records. onResume starts the same task
 * again, so the list is rebuilt whenever the screen returns to the foreground. The delete menu
 * action works through the current adapter's context and refreshes that adapter afterwards.
 */
package com.sylavex.study.resources.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppDatabase;
import app.device.ArticleRecord;
import app.ui.papers.QpListAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadQPResourcesActivity extends AppCompatActivity {

    public String subjectId = "";
    public String subjectName = "";
    public RecyclerView recyclerView;
    /**
     * Holds "qp" for question papers; any other value selects solved papers and is passed to the
     * adapter as "ans".
     */
    public String type = "";
    public QpListAdapter adapter;
    public SharedPreferences prefs;
    public ProgressDialog progressDialog;
    public AppDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("alag", "onCreate download resource");
        super.onCreate(savedInstanceState);
        // Created once here and handed to every adapter this activity builds, so all adapters
        // share the same dialog.
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_download_qpresources);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = new AppDatabase(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        subjectId = intent.getStringExtra("subject_id");
        subjectName = intent.getStringExtra("subject_name");
        type = intent.getStringExtra("type");
        setTitle(subjectName);
        recyclerView = (RecyclerView) findViewById(R.id.qp_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The launching intent must carry a "type" extra, because type.equals is called on it here
        // and in the load task.
        if(type.equals("qp")){
            Log.d("SubjectList", "DownloadQPActivity type.equals(qp) ");
            recyclerView.requestLayout();
        }
        // Runs before onResume, and onResume starts a second load, so a fresh launch builds the
        // list twice.
        new QuestionPaperLoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download_qp_resources, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // finish() only closes the screen; the break still falls through to the super call
            // below.
            case android.R.id.home:
                finish();
                break;

            // Nothing is deleted until the user confirms with the positive button of the dialog
            // built below.
            case R.id.delete_all_subject:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Are you sure you want to delete all papers of this subject?");
                alertDialogBuilder.setTitle("Delete papers");
                alertDialogBuilder.setPositiveButton("Yes i'm sure",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Until a load task has finished, adapter is null and confirming
                                // does nothing, with no snackbar.
                                QpListAdapter currentAdapter = adapter;
                                if (currentAdapter != null) {
                                    // Remove every downloaded file of this subject, then the folder itself
                                    File folder = new File(currentAdapter.context.getExternalFilesDir(null) + "/.Sylavex/" + subjectName);
                                    // list() returns null when the folder does not exist or is not
                                    // a directory; count then stays 0.
                                    String[] files = folder.list();
                                    int count = 0;
                                    if (files != null) {
                                        // The results of delete() are ignored, so count tracks
                                        // files listed, not files actually removed.
                                        for (; count < files.length; count++) {
                                            new File(folder, files[count]).delete();
                                        }
                                        // A directory can only be deleted once it is empty, which
                                        // is why the files go first.
                                        folder.delete();
                                        currentAdapter.notifyDataSetChanged();
                                        // The loop already leaves count at files.length; the
                                        // assignment restates that value.
                                        count = files.length;
                                    }

                                    // Chooses the message wording from the count: 0 gives "0
                                    // papers deleted", 1 gives "1 paper deleted!", and 3 gives "3
                                    // papers deleted".
                                    if (count == 0) {
                                        Snackbar.make(findViewById(R.id.activity_download_qp_resources), "0 papers deleted", Snackbar.LENGTH_SHORT).show();
                                    } else if (count == 1) {
                                        Snackbar.make(findViewById(R.id.activity_download_qp_resources), "1 paper deleted!", Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        Snackbar.make(findViewById(R.id.activity_download_qp_resources), String.valueOf(count) + " papers deleted", Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Snackbar.make(findViewById(R.id.activity_download_qp_resources), "Canceled", Snackbar.LENGTH_SHORT).show();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each execution starts with new, empty lists, so a rerun never adds to records from an
     * earlier run.
     */
    public class QuestionPaperLoadTask extends AsyncTask<Void, Void, Void> {
        public ArrayList<HashMap<String,String>> papers = new ArrayList<>();
        ArticleRecord item;
        public ArrayList<ArticleRecord> paperItems = new ArrayList<>();
        String isOpened;
        @Override
        public Void doInBackground(Void... voids) {
            Log.d("SubjectList", "DownloadQPActivity doInBackground");
            // For example, type "qp" reads getQuestionPapers(subjectId), while type "ap" reads
            // getSolvedQuestionPapers(subjectId).
            if (type.equals("qp")) {
                Log.d("SubjectList", "DownloadQPActivity doInBackground getQPList" );
                papers = database.getQuestionPapers(subjectId);
            } else {
                Log.d("SubjectList", "DownloadQPActivity doInBackground getAPList" );
                papers = database.getSolvedQuestionPapers(subjectId);
            }
            Log.d("Qp Map size =", "" + papers.size());
            // Copies the "qp_*" columns of each row into a new ArticleRecord, keeping the database
            // order; qp_is_opened is read into isOpened and goes nowhere else.
            for (int i = 0; i < papers.size(); i++) {
                item = new ArticleRecord();
                item.subjectId = subjectId;
                item.id = papers.get(i).get("qp_id");
                item.date = papers.get(i).get("qp_date");
                item.url = papers.get(i).get("qp_url");
                item.isOld = papers.get(i).get("qp_is_old");
                isOpened = papers.get(i).get("qp_is_opened");
                item.answersViewedCount = papers.get(i).get("qp_ans_viewed_count");
                paperItems.add(item);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            Log.d("SubjectList", "DownloadQPActivity onPostExecute" );
            Log.v("type:", type.equals("qp") ? "qp" : "ans");
            // A new adapter replaces the previous one on every run, and the delete action then
            // works through this newest adapter.
            adapter = new QpListAdapter(DownloadQPResourcesActivity.this, paperItems, subjectName, type.equals("qp") ? "qp" : "ans", database, prefs, progressDialog);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Reloads the list from the database each time the activity resumes.
        new QuestionPaperLoadTask().execute();
        super.onResume();
    }
}
