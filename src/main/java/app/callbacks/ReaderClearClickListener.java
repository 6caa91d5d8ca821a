/*
 * Dialog button listener that calls the reader's updateBookmark with "1", a null text and the
 * activity's current question id.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylavex.study.resources.activities.SSReaderActivity;

public class ReaderClearClickListener implements DialogInterface.OnClickListener {

    public final SSReaderActivity activity;

    public ReaderClearClickListener(SSReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.db.updateBookmark("1", null, activity.questionId);
    }

}
