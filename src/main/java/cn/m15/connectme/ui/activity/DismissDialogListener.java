/*
 * Ignores which button was pressed and never uses the activity it keeps; it only closes the dialog
 * it is given.
 */
package cn.m15.connectme.ui.activity;

import android.content.DialogInterface;

/**
 * The success dialog's cancel button only closes it.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
