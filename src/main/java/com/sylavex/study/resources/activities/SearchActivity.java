/*
 * Drives a three-step picker in which the user chooses a university, then a course, then a
 * semester, each shown as a fragment swapped into one frame. Step fragments report progress with
 * an "ACTION_SEARCH" broadcast whose "fragment_name" extra names the next screen. The receiver
 * copies the chosen ids and names into fields and calls navigateTo, which packs those fields into
 * the next fragment's arguments. showStepLayout redraws the three step indicators and sets
 * currentStep, which decides what the bottom bars do. Shared preferences keep the selection and
 * the "first_time" flag, which decides whether leaving is allowed and what "done" and "exit" save.
 */
package com.sylavex.study.resources.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.login.CourseSearchFragment;
import app.login.SemesterSearchFragment;
import app.login.UniversitySearchFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONObject;

import com.amulyakhare.textdrawable.TextDrawable;

public class SearchActivity extends AppCompatActivity
{
    // Steps of the selection flow: university, course, semester
    private static final int STEP_NUMBER_UNIV = 1;
    private static final int STEP_NUMBER_COURSE = 2;
    private static final int STEP_NUMBER_SEM = 3;

    /**
     * Set only by showStepLayout; the bottom-bar click handlers read it to decide whether a tapped
     * step may be opened.
     */
    public int currentStep;
    public static final String logTag = SearchActivity.class.getSimpleName();
    public BroadcastReceiver receiver;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public String univId, univName, univAbbr, courseName;
    /**
     * Static, so one value is shared by every instance of this activity and outlives any one of
     * them; it is reloaded from preferences when the flow starts at the semester step.
     */
    public static String instituteCourseId;
    public TextView step1Title, step2Title, step3Title;
    public ImageView step1Icon, step2Icon, step3Icon;
    public LinearLayout universityBottomBar, courseBottomBar, semesterBottomBar;
    /**
     * Title opacities: the current step is drawn at 0.87, steps not yet reached at 0.38.
     */
    public float activeAlpha = 0.87f, inactiveAlpha = 0.38f;
    /**
     * Badge colour for steps not yet reached: black with alpha 97 of 255, about 38% opaque,
     * matching inactiveAlpha.
     */
    public int inactiveColor = Color.argb(97, 0, 0, 0);

    /**
     * Replaces the given step's indicator with a green round badge showing the tick glyph from the
     * icon font; a step outside 1 to 3 builds the drawable and leaves every indicator unchanged.
     */
    public final void showTick(int step)
    {
        // The typeface is created from the assets again on every call.
        TextDrawable tick = TextDrawable.builder()
                .beginConfig()
                .font(Typeface.createFromAsset(getAssets(), getString(R.string.font_fontawesome)))
                .endConfig()
                .buildRound(getString(R.string.fa_tick), ContextCompat.getColor(SearchActivity.this, R.color.green_500));

        switch (step)
        {
            case STEP_NUMBER_UNIV:
                step1Icon.setImageDrawable(tick);
                break;
            case STEP_NUMBER_COURSE:
                step2Icon.setImageDrawable(tick);
                break;
            case STEP_NUMBER_SEM:
                step3Icon.setImageDrawable(tick);
                break;
        }
    }

    /**
     * Marks a step as the current one: its title gets the active alpha and its icon becomes a blue
     * round badge showing the step number.
     */
    public final void styleStep(TextView title , ImageView icon , int step)
    {
        title.setAlpha(activeAlpha);
        TextDrawable letter = TextDrawable.builder().buildRound(Integer.toString(step), ContextCompat.getColor(SearchActivity.this, R.color.blue_500));
        icon.setImageDrawable(letter);
    }

    /**
     * Redraws all indicators for the given step: earlier steps get ticks, the given step is styled
     * active, later steps are dimmed, and currentStep is updated. For example, stepNo 2 ticks step
     * 1, highlights step 2 and greys step 3. Any value other than 1 to 3 leaves both the display
     * and currentStep unchanged.
     */
    public void showStepLayout(int stepNo)
    {
        switch (stepNo)
        {
            case STEP_NUMBER_SEM:
                //sem
                currentStep = STEP_NUMBER_SEM;
                // Semester is the last step, so nothing after it needs dimming.
                showTick(STEP_NUMBER_UNIV);
                showTick(STEP_NUMBER_COURSE);
                styleStep(step3Title, step3Icon, STEP_NUMBER_SEM);

                break;
            case STEP_NUMBER_COURSE:
                //course
                currentStep = STEP_NUMBER_COURSE;
                //univ done
                showTick(STEP_NUMBER_UNIV);
                styleStep(step2Title, step2Icon, STEP_NUMBER_COURSE);

                //sem
                step3Icon.setImageDrawable(TextDrawable.builder().buildRound(Integer.toString(STEP_NUMBER_SEM), inactiveColor));
                step3Title.setAlpha(inactiveAlpha);

                break;
            case STEP_NUMBER_UNIV:
                Log.d(logTag, "showStepLayout: STEP_NUMBER_UNIV");
                //univ
                styleStep(step1Title, step1Icon, STEP_NUMBER_UNIV);

                currentStep = STEP_NUMBER_UNIV;
                //course
                step2Icon.setImageDrawable(TextDrawable.builder().buildRound(Integer.toString(STEP_NUMBER_COURSE), inactiveColor));
                step2Title.setAlpha(inactiveAlpha);

                //sem
                step3Icon.setImageDrawable(TextDrawable.builder().buildRound(Integer.toString(STEP_NUMBER_SEM), inactiveColor));
                step3Title.setAlpha(inactiveAlpha);
                Log.d(logTag, "showedStepLayout: STEP_NUMBER_UNIV");
                break;
        }
    }

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * While "first_time" is true the user may not leave before choosing, so back only shows a
     * hint. Otherwise it takes the "exit" path to MainActivity. The super call is skipped, so back
     * never pops the fragment back stack here.
     */
    @Override
    public void onBackPressed()
    {
        if (!preferences.getBoolean("first_time", false))
            navigateTo("exit");
        else
            Snackbar.make(findViewById(R.id.search_activity_content), "Select University", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        preferences = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            // The up arrow appears only when leaving is allowed, the same rule onBackPressed
            // follows.
            if (!preferences.getBoolean("first_time", false))
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        Log.d("SearchActivity", "ActivityStarts");

        //Creating Views
        universityBottomBar = (LinearLayout) findViewById(R.id.university_bottom_bar);
        courseBottomBar = (LinearLayout) findViewById(R.id.course_bottom_bar);
        semesterBottomBar = (LinearLayout) findViewById(R.id.semester_bottom_bar);

        step1Icon = (ImageView) findViewById(R.id.step_1_icon);
        TextDrawable letter = TextDrawable.builder().buildRound(Integer.toString(STEP_NUMBER_UNIV), ContextCompat.getColor(this, R.color.colorPrimary));
        step1Icon.setImageDrawable(letter);
        step1Title = (TextView) findViewById(R.id.step_1_title);
        styleStep(step1Title, step1Icon, STEP_NUMBER_UNIV);

        step2Icon = (ImageView) findViewById(R.id.step_2_icon);
        step2Title = (TextView) findViewById(R.id.step_2_title);
        step3Icon = (ImageView) findViewById(R.id.step_3_icon);
        step3Title = (TextView) findViewById(R.id.step_3_title);
        // Step 2's indicator is set by the showStepLayout call below, which ticks, highlights or
        // dims it according to the starting step.
        step3Icon.setImageDrawable(TextDrawable.builder().buildRound(Integer.toString(STEP_NUMBER_SEM), inactiveColor));
        step3Title.setAlpha(inactiveAlpha);

        Log.d("SearchActivity", "icons set");
        editor = preferences.edit();

        // The caller picks the starting step with the "stepNo" extra: "semester" resumes at the
        // last step using the university and course saved in preferences; any other value starts
        // from the university step.
        String stepNo = getIntent().getStringExtra("stepNo");
        if (stepNo.equals("semester"))
        {
            // A missing key yields the literal string "null", not a Java null.
            univId = preferences.getString("univ_id", "null");
            univName = preferences.getString("univ_name", "null");
            univAbbr = preferences.getString("univ_abbr", "null");
            courseName = preferences.getString("course_name", "null");
            instituteCourseId = preferences.getString("instituteCourseIdTag", "null");
            navigateTo("open sem selection");
            showStepLayout(STEP_NUMBER_SEM);
        }
        else
        {
            navigateTo("open Univ selection");
            showStepLayout(STEP_NUMBER_UNIV);
        }

        // Reopens university selection from any later step; on step 1 the tap does nothing.
        universityBottomBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (currentStep != STEP_NUMBER_UNIV)
                {
                    navigateTo("open Univ selection");
                }
            }
        });

        courseBottomBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resets the course copy and reloads the university fields from preferences before
                // navigating, so a course list opened from here uses the saved university rather
                // than one received from a broadcast.
                editor.putString("course_name_copy", "null").apply();
                univId = preferences.getString("univ_id", "null");
                univName = preferences.getString("univ_name", "null");
                univAbbr = preferences.getString("univ_abbr", "null");
                // On step 1 a course cannot be chosen yet, on step 2 course selection is already
                // showing so nothing happens, and from step 3 the user goes back to course
                // selection.
                if (currentStep == STEP_NUMBER_UNIV)
                    Toast.makeText(SearchActivity.this, "Select University", Toast.LENGTH_SHORT).show();
                else if (currentStep == STEP_NUMBER_SEM)
                    navigateTo("open course selection");
            }
        });

        semesterBottomBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Course name and course id are reloaded from preferences before the step is
                // checked.
                courseName = preferences.getString("course_name_copy", "null");
                instituteCourseId = preferences.getString("instituteCourseIdTag", "null");
                // Steps 1 and 2 show a hint naming the choice still missing; on step 3 the tap
                // does nothing.
                if (currentStep == STEP_NUMBER_UNIV)
                    Toast.makeText(SearchActivity.this, "Select University", Toast.LENGTH_SHORT).show();
                else if (currentStep == STEP_NUMBER_COURSE)
                    Toast.makeText(SearchActivity.this, "Select Course", Toast.LENGTH_SHORT).show();
                else if (currentStep == STEP_NUMBER_SEM)
                {
                }
                else
                {
                    navigateTo("open sem selection");
                }
            }
        });


        // Each step fragment names the next screen in "fragment_name"; the chosen university or
        // course extras are copied into fields before navigateTo runs, because navigateTo builds
        // the next fragment's arguments from those fields. Unrecognised names are ignored.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                switch (intent.getStringExtra("fragment_name"))
                {
                    case "open Univ selection":
                        navigateTo("open Univ selection");
                        break;

                    case "open course selection":
                        univId = intent.getStringExtra("univ_id");
                        univName = intent.getStringExtra("univ_name");
                        univAbbr = intent.getStringExtra("univ_abbr");
                        navigateTo("open course selection");
                        break;

                    case "open sem selection":
                        instituteCourseId = intent.getStringExtra("institute_course_id");
                        courseName = intent.getStringExtra("course_name");
                        navigateTo("open sem selection");
                        break;

                    // Finishing the last step leaves this activity through navigateTo("done").
                    case "done":
                        navigateTo("done");
                        break;
                }
            }
        };

        // This local registration lasts for the activity's whole life and is removed in onDestroy.
        LocalBroadcastManager.getInstance(SearchActivity.this).registerReceiver(receiver, new IntentFilter("ACTION_SEARCH"));


        Log.d("testiingD", "STARTING REQUEST");

        // Two GET requests to the users find endpoint go onto the application's shared request
        // queue; their responses and errors are only logged and feed nothing else in the flow.
        String baseUrl = getResources().getString(R.string.domain_url) + "users/find.json?username=";
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                baseUrl + "test.user@mail.example",
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.d("testiingD", "onResponse: " + response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        Log.d("testiingD", "onResponse: " + error.getMessage());
                    }
                });

        SSRApplication.getInstance().addToRequestQueue(jsonRequest);


        // The same lookup for a second username, received as a raw string instead of parsed JSON.
        StringRequest baseRequest = new StringRequest(Request.Method.GET,
                baseUrl + "test.user2@mail.example",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(logTag, "onResponse: " + response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d(logTag, new StringBuilder("onErrorResponse")
                                .append(error.getMessage())
                                .toString());
                    }
                });

        SSRApplication.getInstance().addToRequestQueue(baseRequest);

    }


    /**
     * The toolbar up arrow acts exactly like the back button, including the first-time
     * restriction.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the registration made in onResume, so that path delivers broadcasts only while the
     * activity is in the foreground.
     */
    @Override
    public void onPause()
    {
        Log.d(logTag, "onPause: ");
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume()
    {
        Log.d(logTag, "onResume: ");
        super.onResume();
        // The steps' broadcasts come from this app only: from API 33 the receiver is not exported,
        // below it takes only senders holding the app's own signature permission (the manifest's).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, new IntentFilter("ACTION_SEARCH"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, new IntentFilter("ACTION_SEARCH"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    /**
     * Undoes the local registration from onCreate; the same receiver object also serves the
     * registration made in onResume.
     */
    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(SearchActivity.this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Central dispatch keyed by the same strings the broadcasts carry. The three "open" cases
     * replace the fragment in search_frame with custom animations and push the change onto the
     * back stack; "done" and "exit" leave for MainActivity. It neither redraws the step indicators
     * nor changes currentStep; those come only from showStepLayout. An unknown string does
     * nothing.
     */
    public void navigateTo(String stepNo)
    {
        switch (stepNo)
        {
            case "open Univ selection":
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction universityTransaction = fragmentManager.beginTransaction();

                universityTransaction.setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit,
                        R.anim.return_enter,
                        R.anim.return_exit
                );
                universityTransaction.addToBackStack(null);
                universityTransaction.replace(R.id.search_frame, new UniversitySearchFragment());
                universityTransaction.commit();
                break;
            case "open course selection":
                Fragment courseFragment = new CourseSearchFragment();
                Bundle courseArgs = new Bundle();
                // Arguments are read from the fields at call time; fields never set are passed as
                // null.
                courseArgs.putString("univ_id", univId);
                courseArgs.putString("univ_name", univName);
                courseArgs.putString("univ_abbr", univAbbr);

                courseFragment.setArguments(courseArgs);
                FragmentManager courseFragmentManager = getSupportFragmentManager();
                FragmentTransaction courseTransaction = courseFragmentManager.beginTransaction();

                courseTransaction.setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit,
                        R.anim.return_enter,
                        R.anim.return_exit
                );
                courseTransaction.addToBackStack(null);
                courseTransaction.replace(R.id.search_frame, courseFragment);
                courseTransaction.commit();
                break;

            case "open sem selection":
                Log.d(logTag, "openStepNo=semester");

                Fragment semesterFragment = new SemesterSearchFragment();
                Bundle semesterArgs = new Bundle();
                // The semester screen gets both the university and the course; univ_abbr is not
                // passed at this step.
                semesterArgs.putString("univ_id", univId);
                semesterArgs.putString("univ_name", univName);
                semesterArgs.putString("institute_course_id", instituteCourseId);
                semesterArgs.putString("course_name", courseName);

                semesterFragment.setArguments(semesterArgs);
                Log.d(logTag, "openStepNo arguments set");

                FragmentManager semesterFragmentManager = getSupportFragmentManager();
                FragmentTransaction semesterTransaction = semesterFragmentManager.beginTransaction();

                semesterTransaction.setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit,
                        R.anim.return_enter,
                        R.anim.return_exit
                );
                semesterTransaction.addToBackStack(null);
                semesterTransaction.replace(R.id.search_frame, semesterFragment);
                semesterTransaction.commit();
                break;

            // Records a finished selection: ticks step 3, clears "first_time" so later visits may
            // leave freely, and marks a university as selected. It then restarts MainActivity as
            // the root of a fresh task and finishes this one.
            case "done":
                showTick(STEP_NUMBER_SEM);
                if (preferences.getBoolean("first_time", false))
                    editor.putBoolean("first_time", false).apply();
                editor.putBoolean("is_univ_selected", true);
                editor.apply();
                // makeRestartActivityTask clears the existing task, so back from MainActivity does
                // not return into this flow.
                startActivity(Intent.makeRestartActivityTask(new Intent(SearchActivity.this, MainActivity.class).getComponent()));
                finish();
                break;

            // Leaves without finishing the flow. In the first-time case MainActivity opens with
            // nothing saved. Otherwise the saved university id and course name are copied to their
            // "_copy" keys and a university is marked as selected first. Either way MainActivity
            // opens on the current task.
            case "exit":
                Intent i;

                Log.d(logTag, "exit stepNo first_time=" + preferences.getBoolean("first_time", false));
                if (preferences.getBoolean("first_time", false))
                {
                    i = new Intent(SearchActivity.this, MainActivity.class);
                }
                else
                {
                    editor.putString("univ_id_copy", preferences.getString("univ_id", null)).apply();
                    editor.putString("course_name_copy", preferences.getString("course_name", null)).apply();
                    editor.putBoolean("is_univ_selected", true);
                    editor.apply();
                    i = new Intent(SearchActivity.this, MainActivity.class);
                }
                startActivity(i);
                finish();
                break;
        }
    }
}
