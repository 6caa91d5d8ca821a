package app.ui.papers;

import android.content.DialogInterface;

/**
 * Negative-button handler. It only dismisses the dialog, and the adapter argument is not kept.
 */
public class DenyDeviceListener implements DialogInterface.OnClickListener {

    public DenyDeviceListener(SubjectListAdapter paramSubjectListAdapter) {
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
    }
}
