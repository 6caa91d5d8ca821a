/*
 * Closes the device dialog without sending any request; the adapter argument is not kept.
 */
package app.ui.papers;

import android.content.DialogInterface;

public class DenyDeviceListener implements DialogInterface.OnClickListener {

    public DenyDeviceListener(SubjectListAdapter adapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
