/*
 * Click handler for a subject row that starts ModuleWiseStudyResourcesActivity with the subject's
 * name and id as extras, wrapping the launch in a loading dialog.
 */
package app.ui.papers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.sylavex.study.resources.activities.ModuleWiseStudyResourcesActivity;

public class OpenSubjectListener implements View.OnClickListener {

    public final SubjectListAdapter owner;
    public final String subjectName;
    public final String subjectId;

    public OpenSubjectListener(SubjectListAdapter owner, String subjectName, String subjectId) {

        this.owner = owner;
        this.subjectName = subjectName;
        this.subjectId = subjectId;
    }

//      opens the module-wise study resources screen for the subject
    @Override
    public void onClick(View view) {

        Log.v("i0", "clicked");

        // startActivity only queues the launch and returns, so this dialog is cancelled within the
        // same click callback that showed it.
        ProgressDialog progressDialog = new ProgressDialog(owner.context);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Loading the syllabus");
        progressDialog.show();
        Intent gotoDownloadScreen = new Intent(owner.context, ModuleWiseStudyResourcesActivity.class);

        // The extra keys subject_name and subject_id are the names the target screen receives the
        // values under.
        gotoDownloadScreen.putExtra("subject_name", subjectName);
        gotoDownloadScreen.putExtra("subject_id", subjectId);
        owner.context.startActivity(gotoDownloadScreen);
        progressDialog.cancel();
    }
}
