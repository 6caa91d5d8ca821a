/*
 * Loads a subject's viva question-and-answer rows from AppDatabase on a background task, then
 * pages through them vertically with one VivaFragment per row. The intent supplies the subject id
 * and name and the page to open. LoadVivaAnswersTask fills answers and sets pageCount to its size,
 * and only then attaches VivaPagerAdapter, so the pager has no adapter until the query finishes.
 * Each fragment receives the whole list and its own index in its arguments, and building a
 * fragment marks that row read in the viva table. A fragment's buttons either advance the pager or
 * open a dialog listing every question of the subject.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.database.AppDatabase;
import app.ui.papers.ListCallback;
import app.ui.papers.VivaQuestionAdapter;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.widget.VerticleViewPager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class VivaSolutionsActivity extends AppCompatActivity {

    public static final String TAG = VivaSolutionsActivity.class.getSimpleName();

    /**
     * Starts at 1 but is replaced by the loaded answer count before any adapter exists, so
     * getCount always reports the list size.
     */
    public int pageCount = 1;
    public String subjectId = "";
    public String subjectName = "";
    public AppDatabase database;
    /**
     * Assigned by LoadVivaAnswersTask; each map is one viva row, read in this file by the keys
     * question, answer and viva_id.
     */
    public ArrayList<HashMap<String, String>> answers = new ArrayList<>();
    /**
     * The pager of the most recently created activity; each VivaFragment takes its own activity's
     * pager when its view is made.
     */
    public static VerticleViewPager viewPager;

    public int startPosition;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets that library intercept view inflation for
        // this activity and its fragments.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new AppDatabase(this);
        setContentView(R.layout.activity_viva_solutions);

        subjectId = getIntent().getStringExtra("subject_id");
        subjectName = getIntent().getStringExtra("subject_name");

        viewPager = (VerticleViewPager) findViewById(R.id.viewpager);
        // Defaults to 0 when the intent has no position_no_to_open; it is applied only once the
        // adapter is set in onPostExecute.
        startPosition = getIntent().getIntExtra("position_no_to_open", 0);

        // The pager stays empty until this task's onPostExecute runs on the main thread.
        new LoadVivaAnswersTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.google.android.gms.analytics.Tracker tracker = ((SSRApplication) getApplication()).getTracker();
        // Sets the screen name (the &cd parameter) on the shared Analytics tracker, then sends one
        // screen view hit on every resume.
        tracker.set("&cd", "Viva Answer View");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shows the question and answer at index position of the list passed in its arguments, with
     * buttons to move forward or pick another question.
     */
    public static class VivaFragment extends Fragment implements ListCallback {

        public ArrayList<HashMap<String, String>> questions;
        public int nextItem;
        public int position;
        public String subjectId = "";

        public ArrayList<HashMap<String, String>> allQuestions = new ArrayList<HashMap<String, String>>();
        public RecyclerView allQuestionsRecycler;
        public AlertDialog.Builder dialogBuilder;

        public VerticleViewPager pager;


        public VivaFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without arguments, position falls back to 1, questions to null and subjectId to "";
            // newInstance always supplies all three.
            position = getArguments() != null ? getArguments().getInt("position") : 1;
            questions = (ArrayList<HashMap<String, String>>) (getArguments() != null ? getArguments()
                    .getSerializable("map") : null);
            subjectId = (getArguments() != null ? getArguments().getString("subject_id") : "");

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

            View rootView;


            rootView = inflater.inflate(R.layout.fragment_viva, container, false);
            // Restored fragments are built before their activity has set its pager.
            pager = (VerticleViewPager) getActivity().findViewById(R.id.viewpager);

            TextView question = (TextView) rootView.findViewById(R.id.question);
            TextView answer = (TextView) rootView.findViewById(R.id.answer);
            Button nextPage = (Button) rootView.findViewById(R.id.next_btn);
            nextPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nextItem < questions.size()) {
                        // The next index comes from the pager's current item rather than this
                        // fragment's position, so the button advances from whatever page is
                        // showing.
                        nextItem = pager.getCurrentItem() + 1;
                        pager.setCurrentItem(nextItem);

                        Log.d("arraylist: ", String.valueOf(questions.size()) + nextItem);
                    }
                }
            });

            Button allQuestionsButton = (Button) rootView.findViewById(R.id.all_ques);
            allQuestionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh builder and dialog view are made on each click; the dialog is shown
                    // only after LoadAllQuestionsTask finishes, in its onPostExecute.
                    dialogBuilder = new AlertDialog.Builder(getActivity());
                    View allQuestionsView = getActivity().getLayoutInflater().inflate
                            (R.layout.content_all_viva_questions_list_view, null);

                    dialogBuilder.setView(allQuestionsView);
                    allQuestionsRecycler = (RecyclerView) allQuestionsView.findViewById(R.id.content_all_viva_questions_recycler_view);
                    allQuestionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

                    new LoadAllQuestionsTask().execute();
                }
            });

            Log.d(TAG, "onCreateView: size of current Item" + pager.getCurrentItem());
            Log.d(TAG, "onCreateView: size of arrayList.size() Item" + questions.size());

            // The last page disables its next button and recolors its text; with 10 answers, that
            // is the fragment at position 9.
            if (position == questions.size() - 1) {
                nextPage.setEnabled(false);
                nextPage.setTextColor(Color.parseColor("#E0E0E0"));
            }

            if (questions != null) {
                // Html.fromHtml parses the stored markup and toString drops its styling, so the
                // "Q. " and "Ans. " prefixes join plain text.
                question.setText("Q. " + Html.fromHtml(questions.get(position).get("question")).toString());
                String displaytext = questions.get(position).get("answer");
                answer.setText("Ans. " + Html.fromHtml(questions.get(position).get("answer")).toString());
                Log.d(TAG, "onCreateView: line count" + answer.getLineCount());
                Log.d(TAG, "onCreateView: text count" + displaytext.length());
            }

            return rootView;
        }

        /**
         * Reloads every viva row for subjectId off the main thread, then shows the dialog with a
         * VivaQuestionAdapter that receives the dialog and this fragment as its ListCallback.
         */
        public class LoadAllQuestionsTask extends AsyncTask {

            @Override
            public Object doInBackground(Object[] params) {
                // Opens its own AppDatabase from getActivity() rather than sharing the activity's instance.
                AppDatabase db = new AppDatabase(getActivity());

                allQuestions = db.getVivaAnswers(subjectId);
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                // show() builds and displays the dialog and returns it, so the same instance can
                // be handed to the adapter.
                AlertDialog dialog = dialogBuilder.show();
                Log.d("VivaSolutionsActivity", "vivaArrayList size=" + allQuestions.size());
                VivaQuestionAdapter adapter = new VivaQuestionAdapter(getActivity(), allQuestions, dialog, VivaFragment.this);
                allQuestionsRecycler.setAdapter(adapter);
            }
        }
    }

    /**
     * As a FragmentStatePagerAdapter it may destroy off-screen pages and keep their saved state,
     * and getItem builds a new fragment each time a page is needed.
     */
    public class VivaPagerAdapter extends FragmentStatePagerAdapter {

        public VivaPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            // newInstance indexes answers by position, so this count must not exceed
            // answers.size().
            return pageCount;
        }

        private VivaFragment newInstance(int position, ArrayList<HashMap<String, String>> answers,
                                                     String subjectName, String subjectId, AppDatabase db) {
            VivaFragment f = new VivaFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putSerializable("map", answers);
            args.putString("subject_name", subjectName);
            args.putString("subject_id", subjectId);
            f.setArguments(args);

            // viva_id is read from the row at position before the update below; an index outside
            // answers throws here.
            String vivaId = answers.get(position).get("viva_id");

            // Mark this answer as read.
            SQLiteDatabase writableDb = db.getWritableDatabase();
            // This runs on the main thread each time getItem builds the page, so rebuilding a page
            // repeats the update; setting 1 again leaves the row unchanged.
            writableDb.execSQL("UPDATE viva SET is_viva_ans_read = 1 WHERE viva_id LIKE ?", new Object[]{vivaId});

            Log.d(TAG, "newInstance: position id is " + position);
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "VerticlePagerAdapter getItem");
            return newInstance(position, answers, subjectName, subjectId, database);
        }

    }

    /**
     * Queries on a background thread, then on the main thread sizes the pager and attaches the
     * adapter.
     */
    public class LoadVivaAnswersTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // Get all answers for current subject id.
            answers = database.getVivaAnswers(subjectId);
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // Twelve answers give twelve pages; zero answers give an empty pager, and
            // startPosition then has nothing to select.
            pageCount = answers.size();

            VivaPagerAdapter adapter = new VivaPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(startPosition);
        }
    }

}
