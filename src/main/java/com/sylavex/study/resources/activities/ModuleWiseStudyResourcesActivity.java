/*
 * Lists the modules of one subject, taken from the "subject_id" and "subject_name" intent extras,
 * for the resources flow. The RecyclerView is set up first, then connectivity is checked. Stored
 * modules are loaded from AppDatabase, or the list is fetched with a Volley GET and each module is
 * saved before being read back. ModuleWiseStudyResourcesLoadTask performs the read in the
 * background and binds a ModuleAdapter in "resource" mode, or shows the no-results layout when the
 * list is empty. Unlike the plain study screen, parse and request failures here also show an
 * indefinite Snackbar.
 */
package com.sylavex.study.resources.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.ui.papers.ModuleAdapter;
import app.device.NotificationRecord;
import app.database.AppDatabase;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleWiseStudyResourcesActivity extends AppCompatActivity {

    /**
     * Module rows as returned by AppDatabase.getModules; reassigned by the load task each time it
     * runs.
     */
    public ArrayList<HashMap<String ,String >> modules;
    /**
     * Display items derived from the rows; the load task appends to this list and gives it to the
     * adapter.
     */
    public ArrayList<NotificationRecord> moduleItems;
    /**
     * Both values are read from intent extras in onCreate and then reused by the URL, the
     * database, the retry intent, the title and the adapter.
     */
    public String subjectId="";
    public String subjectName="";
    public RecyclerView modulesRecycler;
    /**
     * Assigned in onCreate before the request is queued or the task starts; the response listener
     * and the load task both rely on it.
     */
    public AppDatabase dbHelper;
    public TextView messageText;
    public LinearLayout noResultsLayout;
    public Snackbar snackbar;
    @Override
    public void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so it can intercept inflation of this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_wise_study_resources);
        // The layout manager is attached here, before any adapter exists; the adapter is only set
        // once the load task has items.
        modulesRecycler=(RecyclerView)findViewById(R.id.modules_recycler);LinearLayoutManager linearLayoutManager=new LinearLayoutManager(ModuleWiseStudyResourcesActivity.this,LinearLayoutManager.VERTICAL,false);
        modulesRecycler.setLayoutManager(linearLayoutManager);
        // The dialog is not cancelable. It is dismissed on the offline-with-empty-cache path,
        // after a response (parsed or not), on a request error, and when the load task finishes.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent intent=getIntent();
        // The subject id must be known before the connectivity check, which looks for modules
        // stored under it.
        subjectId=intent.getStringExtra("subject_id");
        Log.v("subject",subjectName+" "+subjectId);
        subjectName=intent.getStringExtra("subject_name");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Offline with nothing cached for this subject: show the no-network state with a retry action
        if (!(networkInfo != null && networkInfo.isConnected())) {
            AppDatabase database=new AppDatabase(ModuleWiseStudyResourcesActivity.this);
            // With stored modules the branch is empty, and control reaches the hasModules check
            // below, which loads from the database instead of the network.
            if(database.hasModules(subjectId)){
            }else {
                // onCreate does not return here; because nothing is stored, the request further
                // down is still queued and its listeners run as usual.
                progressDialog.dismiss();
                noResultsLayout = (LinearLayout) findViewById(R.id.noResultsLayout_module);
                noResultsLayout.setVisibility(View.VISIBLE);
                messageText = (TextView) findViewById(R.id.msgText_module);
                messageText.setText(getResources().getString(R.string.no_net));
                snackbar = Snackbar.make(findViewById(R.id.activity_module_wise_study), "No network connection", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry starts a fresh instance with the same extras and finishes this
                        // one, so the whole onCreate sequence runs again.
                        Intent intent = new Intent(ModuleWiseStudyResourcesActivity.this, ModuleWiseStudyResourcesActivity.class);
                        intent.putExtra("subject_id", subjectId);
                        intent.putExtra("subject_name", subjectName);
                        startActivity(intent);
                        finish();
                    }
                });
                snackbar.show();
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ModuleWiseStudyResourcesActivity.this);
        dbHelper=new AppDatabase(ModuleWiseStudyResourcesActivity.this);
        modules=new ArrayList<>();
        moduleItems=new ArrayList<>();
        setTitle(subjectName);
        // The URL is domain_url + "modules/listBySubject/" + subjectId + ".json"; subject id 7
        // gives ".../modules/listBySubject/7.json". It is only sent if the database holds no
        // modules for the subject.
        StringRequest moduleRequest = new StringRequest(Request.Method.GET, getString(R.string.domain_url)+"modules/listBySubject/"+ subjectId+".json", new Response.Listener() {
            @Override
            public void onResponse(Object responseObject) {
                // The raw Listener hands the body over as Object; as a StringRequest it is always
                // a String, hence the cast.
                String response = (String) responseObject;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray modulesJsonArray = jsonObject.optJSONArray("modules");
                    // Each module becomes one flat map: subject fields, product term, course,
                    // institute, subject-level counts, the module's own fields and the response
                    // totals. With 4 modules, 4 rows are inserted that share all the subject data
                    // and differ only in the module_ fields.
                    for (int i = 0; i < modulesJsonArray.length(); i++) {
                        JSONObject moduleObj = modulesJsonArray.optJSONObject(i);
                        JSONObject subjectJsonObj = jsonObject.optJSONObject("subject");
                        HashMap<String, String> moduleDetailsMap = new HashMap<>();
                        moduleDetailsMap.put("subject_id", subjectJsonObj.optString("id"));
                        moduleDetailsMap.put("product_id", subjectJsonObj.optString("product_id"));
                        moduleDetailsMap.put("subject_name", subjectJsonObj.optString("name"));
                        moduleDetailsMap.put("subject_abbreviation", subjectJsonObj.optString("abbreviation"));
                        JSONObject productJsonObject = subjectJsonObj.optJSONObject("product");
                        moduleDetailsMap.put("term_title", productJsonObject.optString("term_title"));
                        // institute_course is the shared parent of both the course and the
                        // institute objects.
                        JSONObject courseJsonObj = productJsonObject.optJSONObject("institute_course").optJSONObject("course");
                        moduleDetailsMap.put("course_id", courseJsonObj.optString("id"));
                        moduleDetailsMap.put("course_name", courseJsonObj.optString("name"));
                        JSONObject instituteJsonObj = productJsonObject.optJSONObject("institute_course").optJSONObject("institute");
                        moduleDetailsMap.put("institute_id", instituteJsonObj.optString("id"));
                        moduleDetailsMap.put("institute_name", instituteJsonObj.optString("name"));
                        moduleDetailsMap.put("institute_abbr", instituteJsonObj.optString("abbreviation"));
                        moduleDetailsMap.put("qp_solved_count", subjectJsonObj.optString("solved_question_papers_count"));
                        moduleDetailsMap.put("viva_ans_count", subjectJsonObj.optString("viva_answers_count"));
                        moduleDetailsMap.put("modules_count", subjectJsonObj.optString("modules_count"));
                        moduleDetailsMap.put("bookmarks_count", subjectJsonObj.optString("bookmarks_count"));
                        moduleDetailsMap.put("frequent_questions_count", subjectJsonObj.optString("frequent_questions_count"));
                        moduleDetailsMap.put("imp_bookmarks_count", subjectJsonObj.optString("important_bookmarks_count"));
                        moduleDetailsMap.put("module_id", moduleObj.optString("id"));
                        moduleDetailsMap.put("module_label", moduleObj.optString("label"));
                        moduleDetailsMap.put("module_name", moduleObj.optString("name"));
                        moduleDetailsMap.put("module_content", moduleObj.optString("content"));
                        moduleDetailsMap.put("module_hours", moduleObj.optString("hours"));
                        moduleDetailsMap.put("module_questions_count", moduleObj.optString("questions_count"));
                        moduleDetailsMap.put("module_questions_marks", moduleObj.optString("questions_marks"));
                        // The two hour totals come from the top level of the response and are
                        // repeated in every module row.
                        moduleDetailsMap.put("module_total_hours", jsonObject.optString("totalModuleHours"));
                        moduleDetailsMap.put("module_max_hours", jsonObject.optString("maxModuleHours"));
                        // Insertion must finish before the load task starts, because the task
                        // rebuilds the list from the database rather than from this JSON.
                        dbHelper.insertModule(moduleDetailsMap);
                    }
                    // The dialog is dismissed just after the task starts, so the list may appear
                    // shortly after the dialog has closed.
                    new ModuleWiseStudyResourcesLoadTask(progressDialog).execute();
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // A malformed response leaves no list and no no-results layout, only this
                    // indefinite Snackbar with the swwtal string.
                    Snackbar.make(findViewById(R.id.activity_module_wise_study),getString(R.string.swwtal),Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error dismisses the dialog and shows the same indefinite swwtal
                // Snackbar as a parse failure.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                Snackbar.make(findViewById(R.id.activity_module_wise_study),getString(R.string.swwtal),Snackbar.LENGTH_INDEFINITE).show();
                error.printStackTrace();
            }
        }){
            // Request headers: HTTP Basic auth from the stored e-mail and auth key
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<String, String>();
                // The header carries "email:auth_key" from the default shared preferences,
                // Base64-encoded with NO_WRAP so the value has no embedded line break.
                String credentials = String.format("%s:%s", sharedPreferences.getString("user_email",""), sharedPreferences.getString("auth_key",""));
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        // Stored modules are used whenever present, so the network is only asked when the database
        // has none for this subject and cached rows are never refreshed here.
        if(dbHelper.hasModules(subjectId)) {
            new ModuleWiseStudyResourcesLoadTask(progressDialog).execute();
        }else{
            SSRApplication.getInstance().addToRequestQueue(moduleRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The up arrow finishes this activity; the item is then still passed to the superclass.
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the subject's module rows off the main thread and binds them on it, writing the outer
     * modules and moduleItems fields.
     */
    public class ModuleWiseStudyResourcesLoadTask extends AsyncTask<Void,Void,Void>{
        /**
         * Dialog closed when the task finishes; each dismiss call checks it for null.
         */
        public ProgressDialog progressDialog;
        public ModuleWiseStudyResourcesLoadTask(ProgressDialog progressDialog) {
            this.progressDialog=progressDialog;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The database read happens on the worker thread so it does not block the UI.
            modules=dbHelper.getModules(subjectId);
            for(int i=0;i<modules.size();i++){
                // Only content, id, label, name and hours are carried over; the list does not read
                // the other stored fields.
                NotificationRecord moduleItem=new NotificationRecord();
                moduleItem.content=modules.get(i).get("module_content");
                moduleItem.id=modules.get(i).get("module_id");
                moduleItem.label=modules.get(i).get("module_label");
                moduleItem.name=modules.get(i).get("module_name");
                moduleItem.hours=modules.get(i).get("module_hours");
                moduleItems.add(moduleItem);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // This runs on the main thread, so views can be changed safely here; an empty list
            // shows the no-results layout instead of an adapter.
            if(moduleItems.size()==0){
                noResultsLayout = (LinearLayout) findViewById(R.id.noResultsLayout_module);
                noResultsLayout.setVisibility(View.VISIBLE);
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }else {
                // "resource" is the mode string that distinguishes this screen's adapter from the
                // "subscribed" study list.
                ModuleAdapter moduleAdapter = new ModuleAdapter(ModuleWiseStudyResourcesActivity.this, moduleItems, subjectName,"resource");
                modulesRecycler.setAdapter(moduleAdapter);
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        }
    }
}
