package app.ui.papers;

import android.widget.Toast;

public class VivaErrorListener implements c.b.b.p.a_2 {
    public final SubjectListAdapter owner;

    public VivaErrorListener(SubjectListAdapter subjectListAdapter) {
        this.owner = subjectListAdapter;
    }

    @Override
    public void a(c.b.b.t volleyError) {
        Toast.makeText(this.owner.context, "Could not Download Viva Answer", Toast.LENGTH_SHORT).show();
        owner.notifyDataSetChanged();
        owner.progressDialog.dismiss();
        volleyError.printStackTrace();
    }
}
