/*
 * Shows a list of questions read from the local database, in one of three modes chosen by the
 * "type" intent extra: a question paper ("qp"), sample answers ("sample_answer"), or any other
 * value, which lists a module's questions. onCreate stores the mode's ids from the intent and
 * starts a background task; each task reads rows of string maps from AppDatabase, turns them into
 * QuestionItem objects and, back on the main thread, sets a PaperWiseQuesListAdapter on the
 * recycler. onResume starts a task again for the current mode, so the list is rebuilt each time
 * the screen returns to the foreground.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;
import app.device.QuestionItem;
import app.ui.papers.PaperWiseQuesListAdapter;

import com.google.android.gms.analytics.HitBuilders;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionsListActivity extends AppCompatActivity {
	/**
	 * Ids default to empty strings; only those for the active mode are overwritten from the
	 * intent.
	 */
	public String qpId = "";
	public String subjectName = "";
	public String date = "";
	public SharedPreferences preferences;
	public String type = "";
	public String moduleName = "";
	public String moduleId = "";
	public RecyclerView questionsRecycler;
	public String paperName;
	public AppDatabase dbHelper;
	public String productId = "";
	public String instituteAbbr;
	public String courseName;
	public String termTitle;
	
	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions_list);
		Log.d("QuestionListActivity", "opened");
		dbHelper = new AppDatabase(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		type = getIntent().getStringExtra("type");
		Toolbar questionListToolbar = (Toolbar) findViewById(R.id.question_list_toolbar);
		setSupportActionBar(questionListToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
	
		// type is dereferenced directly, so the launching intent must carry a "type" extra.
		if (type.equals("qp")) {
			qpId = getIntent().getStringExtra("qp_id");
			date = getIntent().getStringExtra("date");
			paperName = getIntent().getStringExtra("TAG_QUESTION_PAPER_NAME");
			
			new QuestionsTask().execute();
			
		} 
		
		else if(type.equals("sample_answer")){
			productId = getIntent().getStringExtra("product_id");
			new SampleAnswersTask().execute();
			
		}
		
		else {
			moduleName = getIntent().getStringExtra("module_name");
			moduleId = getIntent().getStringExtra("module_id");
			new QuestionsTask().execute();
		}
		// subjectName and the recycler are assigned after the task starts; that is still in time
		// because onPostExecute, which reads them, runs on the main thread only after onCreate
		// returns.
		this.subjectName = getIntent().getStringExtra("subject_name");
		this.questionsRecycler = (RecyclerView) findViewById(R.id.questions_recycler);
		this.questionsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
	
	public class QuestionsTask extends AsyncTask<Void, Void, Void> {
		public ArrayList<HashMap<String, String>> questionRows = new ArrayList<>();
		public ArrayList<QuestionItem> questions = new ArrayList<>();
		
		@Override
		public Void doInBackground(Void... params) {
			// Any type other than "qp" loads rows by moduleId.
			if (type.equals("qp")) {
				questionRows = dbHelper.getAnswersByQuestionPaper(qpId);
			} else {
				questionRows = dbHelper.getAnswersByModule(moduleId);
			}
			QuestionItem question = null;
			// Each row map is copied into a fresh QuestionItem by column name; a missing column
			// leaves that field null, since HashMap.get returns null for absent keys.
			for (int i = 0; i < questionRows.size(); i++) {
				question = new QuestionItem();
				question.subjectId = questionRows.get(i).get("subject_id");
				question.label = questionRows.get(i).get("label");
				question.question = questionRows.get(i).get("question");
				question.marks = questionRows.get(i).get("marks");
				question.questionId = questionRows.get(i).get("question_id");
				question.isBookmarked = questionRows.get(i).get("is_bookmarked");
				question.qpId = questionRows.get(i).get("qp_id");
				questions.add(question);
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void aVoid) {
			// An empty result shows a toast and leaves whatever adapter the recycler already had.
			if (questions.size() == 0) {
				Toast.makeText(QuestionsListActivity.this, "No Questions Found", Toast.LENGTH_SHORT).show();
			} else {
				// Paper mode uses the shorter constructor; module mode also passes moduleName and
				// moduleId, while qpId stays empty in that mode.
				if (type.equals("qp"))
					questionsRecycler.setAdapter(new PaperWiseQuesListAdapter(
						QuestionsListActivity.this, questions, dbHelper, subjectName, date, qpId, preferences));
				else {
					questionsRecycler.setAdapter(new PaperWiseQuesListAdapter(QuestionsListActivity.this, questions, dbHelper, subjectName, date, qpId, preferences, moduleName, moduleId));
					Log.d("ModuleWiseWeb", "moduleId=" + moduleId);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (type.equals("sample_answer")) {
			new SampleAnswersTask().execute();
		} else {
			new QuestionsTask().execute();
		}
		com.google.android.gms.analytics.Tracker mTracker = ((SSRApplication) getApplication()).getTracker();
		mTracker.set("&cd", "Questions List");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Loads sample answers for productId; unlike QuestionsTask it fills each item's productId and
	 * sets no bookmark flag.
	 */
	public class SampleAnswersTask extends AsyncTask<Void, Void, Void> {
		public ArrayList<HashMap<String, String>> answerRows = new ArrayList<>();
		public ArrayList<QuestionItem> questions = new ArrayList<>();
		public Void doInBackground(Void... params) {
			
			answerRows = dbHelper.getSampleAnswers(productId);
			Log.d("Sample answer", "getSampleAnswersList arrayList size="+answerRows.size());
			
			QuestionItem question = null;
			for (int i = 0; i < answerRows.size(); i++) {
				question = new QuestionItem();
				question.subjectId = answerRows.get(i).get("subject_id");
				question.label = answerRows.get(i).get("label");
				question.question = answerRows.get(i).get("question");
				question.marks = answerRows.get(i).get("marks");
				question.questionId = answerRows.get(i).get("question_id");
				question.qpId = answerRows.get(i).get("qp_id");
				question.productId = answerRows.get(i).get("product_id");
				questions.add(question);
				
				// These activity fields are overwritten on every row, so after the loop they hold
				// the last row's values: with rows A then B, date and subjectName come from B.
				// They are written on the background thread and read in onPostExecute.
				QuestionsListActivity.this.date = answerRows.get(i).get("qp_date");
				subjectName = answerRows.get(i).get("subject_name");
				instituteAbbr = answerRows.get(i).get("institute_abbr");
				courseName = answerRows.get(i).get("course_name");
				termTitle = answerRows.get(i).get("term_title");
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void aVoid) {
			// The adapter is set even when no rows were found, with the "sample_answer" mode
			// string as the last argument.
			questionsRecycler.setAdapter(new PaperWiseQuesListAdapter(QuestionsListActivity.this, questions, dbHelper, subjectName, date, qpId, instituteAbbr, courseName, termTitle, preferences, "sample_answer"));
			
		}
		
	}
}
