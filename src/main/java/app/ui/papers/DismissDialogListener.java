/*
 * Dialog button handler that closes the dialog whichever button was pressed; the adapter passed in
 * is not kept.
 */
package app.ui.papers;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(SubjectListAdapter outer) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
