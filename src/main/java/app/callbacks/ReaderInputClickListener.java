/*
 * Dialog button listener that passes the typed text to the reader's updateBookmark, together with
 * "1" and the current question id. The text is read at click time, so any edits made in the dialog
 * are included.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sylavex.study.resources.activities.SSReaderActivity;

public class ReaderInputClickListener implements DialogInterface.OnClickListener {

    public final SSReaderActivity activity;
    public final EditText input;

    public ReaderInputClickListener(SSReaderActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.db.updateBookmark("1", input.getText().toString(), activity.questionId);
    }

}
