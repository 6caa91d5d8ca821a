/*
 * Acts as a hub screen for one subject: it lists question papers or solved papers from the local
 * database and links to four related screens. onCreate reads the subject id, subject name and type
 * from the Intent. A type of "qp" selects question papers, and any other value selects solved
 * papers; the type also sets the adapter mode. QpListLoader builds ArticleRecords off the main
 * thread and binds a QpListAdapter that shares this activity's database, preferences and progress
 * dialog. The loader is started in onCreate and again in every onResume.
 */
package com.sylavex.study.resources.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppDatabase;
import app.device.ArticleRecord;
import app.ui.papers.QpListAdapter;

import com.sylavex.study.resources.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadQPActivity extends AppCompatActivity {
    public RecyclerView qpList;
    public SharedPreferences prefs;
    public String subjectId = "";
    public String subjectName = "";
    public AppDatabase database;
    public ProgressDialog progressDialog;
    /**
     * The Intent must carry "type", because this field is compared with equals in onCreate,
     * doInBackground and onPostExecute without any null check.
     */
    public String type = "";

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_qp);
        // One dialog instance is created per activity and handed to every QpListAdapter the loader
        // builds.
        progressDialog = new ProgressDialog(DownloadQPActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.d("SubjectList", "DownloadQPActivity");
        database = new AppDatabase(DownloadQPActivity.this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        subjectId = getIntent().getStringExtra("subject_id");
        subjectName = getIntent().getStringExtra("subject_name");
        type = getIntent().getStringExtra("type");
        setTitle(subjectName);
        qpList = (RecyclerView) findViewById(R.id.qp_list_recycler);
        qpList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // For question papers, this removes the layout behavior the list received from its
        // CoordinatorLayout params, so the list no longer coordinates with the other children of
        // that layout; requestLayout applies the change.
        if (type.equals("qp")){
            Log.d("SubjectList", "DownloadQPActivity type.equals(qp) ");
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) qpList.getLayoutParams();
            params.setBehavior(null);
            qpList.requestLayout();
        }

        findViewById(R.id.module_wise_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four shortcut buttons forwards the same subject id and name extras
                // to its target screen.
                Intent intent = new Intent(DownloadQPActivity.this, ModuleWiseStudyActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("subject_name", subjectName);
                startActivity(intent);
            }
        });

        findViewById(R.id.important).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadQPActivity.this, ImportantBookmarksActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("subject_name", subjectName);
                startActivity(intent);
            }
        });

        findViewById(R.id.bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadQPActivity.this, BookmarksAndNotesActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("subject_name", subjectName);
                startActivity(intent);
            }
        });

        findViewById(R.id.frequent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadQPActivity.this, FrequentQuestionsActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("subject_name", subjectName);
                startActivity(intent);
            }
        });

        new QpListLoader().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download_qp_activity, menu);
        return true;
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
        // The loader is started before super.onResume, and each resume rebuilds the whole list
        // from the database.
        new QpListLoader().execute();
        super.onResume();
    }

    public class QpListLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Each loader starts with empty lists, so running it again on resume does not duplicate
         * earlier rows.
         */
        public ArrayList<HashMap<String, String>> qpMaps = new ArrayList<>();
        public ArrayList<ArticleRecord> qpItems = new ArrayList<>();

        QpListLoader() {
        }

        @Override
        public Void doInBackground(Void... params) {
            Log.d("SubjectList", "DownloadQPActivity doInBackground");
            // Uses the same type test as onCreate, so the layout tweak and the query always agree
            // on which kind of paper is shown.
            if (type.equals("qp")) {
                Log.d("SubjectList", "DownloadQPActivity doInBackground getQPList");
                qpMaps = database.getQuestionPapers(subjectId);
            } else {
                Log.d("SubjectList", "DownloadQPActivity doInBackground getAPList");
                qpMaps = database.getSolvedQuestionPapers(subjectId);
            }
            Log.d("Qp Map size =", qpMaps.size() + "");
            // Copies each row map into a record by key; a key missing from the map gives null for
            // that field, because HashMap.get returns null.
            for (int i = 0; i < qpMaps.size(); i++) {
                ArticleRecord qpItem = new ArticleRecord();
                qpItem.subjectId = subjectId;
                qpItem.id = qpMaps.get(i).get("qp_id");
                qpItem.date = qpMaps.get(i).get("qp_date");
                qpItem.url = qpMaps.get(i).get("qp_url");
                qpItem.isOld = qpMaps.get(i).get("qp_is_old");
                qpItem.answersViewedCount = qpMaps.get(i).get("qp_ans_viewed_count");
                qpItems.add(qpItem);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            Log.d("SubjectList", "DownloadQPActivity onPostExecute");
            // The mode is "qp" only for type "qp"; any other value, such as "sp", is passed as
            // "ans".
            QpListAdapter adapter = new QpListAdapter(DownloadQPActivity.this,
                    qpItems, subjectName, type.equals("qp") ? "qp" : "ans", database,
                    prefs, progressDialog);
            qpList.setAdapter(adapter);
            // Called right after the new adapter is attached, so the list redraws with the freshly
            // loaded items.
            adapter.notifyDataSetChanged();
        }
    }
}
