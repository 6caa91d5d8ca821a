/*
 * Opens the questions list for a module when its row is tapped, but only while the adapter's
 * status is "subscribed"; in any other status the tap does nothing. The subject name and the
 * module's name and id are passed as extras, with type "module" and recentCard "moduleWise".
 */
package app.ui.papers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.sylavex.study.resources.activities.QuestionsListActivity;

import app.device.NotificationRecord;

public class ModuleClickListener implements View.OnClickListener {

    public final ModuleAdapter adapter;
    public final NotificationRecord module;

    public ModuleClickListener(ModuleAdapter adapter, NotificationRecord module) {
        super();
        this.adapter = adapter;
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        // status is read at tap time, so a change to the adapter's field takes effect without
        // rebinding the row.
        if (adapter.status.equals("subscribed")) {
            // module.hours must parse as an int. Zero or negative shows a toast instead of opening
            // the list.
            if (Integer.parseInt(module.hours) > 0) {
                Intent pagerIntent = new Intent(adapter.context, QuestionsListActivity.class);
                pagerIntent.putExtra("subject_name", adapter.subjectName);
                pagerIntent.putExtra("module_name", module.name);
                pagerIntent.putExtra("module_id", module.id);
                pagerIntent.putExtra("recentCard", "moduleWise");
                pagerIntent.putExtra("type", "module");
                adapter.context.startActivity(pagerIntent);
            } else
                Toast.makeText(adapter.context, "No questions found", Toast.LENGTH_SHORT).show();

        }

    }
}
