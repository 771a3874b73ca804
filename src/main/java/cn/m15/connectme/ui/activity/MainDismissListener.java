/*
 * Called whenever the dialog it is attached to closes, whether dismissed or cancelled, and drops
 * MainActivity's reference to that dialog.
 */
package cn.m15.connectme.ui.activity;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference marks that no progress dialog is currently showing.
        activity.progressDialog = null;
    }
}
