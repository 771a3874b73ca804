/*
 * Touches views, so it must run on the UI thread; progressDialog must be set, since dismiss on
 * null throws, and the toast stays on screen after the activity finishes.
 */
package cn.m15.connectme.ui.activity;

import android.widget.Toast;

import cn.m15.connectme.R;

/**
 * Runs on the UI thread after logout: closes the progress dialog, shows the toast and leaves the
 * account centre.
 */
class AccountToastRunnable implements Runnable {
    final AccountCenterActivity activity;

    AccountToastRunnable(AccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog.dismiss();
        Toast.makeText(activity, R.string.account_logout_done, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
