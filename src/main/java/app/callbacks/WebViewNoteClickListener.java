package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sylavex.study.resources.activities.WebViewActivity;

/**
 * Dialog button handler for notes in the web view.
 */
public class WebViewNoteClickListener implements DialogInterface.OnClickListener {

    public final WebViewActivity activity;
    public final EditText input;

    public WebViewNoteClickListener(WebViewActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The same text goes to bookmarkSyncer and to the database. Both use "1" and the current
        // question id.
        activity.bookmarkSyncer.saveBookmark(activity.quesId, input.getText().toString(), "1");
        activity.dataHelper.updateBookmark("1", input.getText().toString(), activity.quesId);
    }

}
