/*
 * Opens RateActivity from MainActivity's context whatever button index is passed; nothing here
 * dismisses the dialog.
 */
package cn.m15.connectme.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The success dialog's rate button opens the rate screen.
 */
class MainClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, RateActivity.class));
    }
}
