/*
 * Dialog click listener whose onClick does nothing, for a button that needs a listener but has no
 * action of its own.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylavex.study.resources.activities.WebViewActivity;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public EmptyDialogClickListener(WebViewActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }

}
