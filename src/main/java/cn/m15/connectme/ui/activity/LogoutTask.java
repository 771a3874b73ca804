/*
 * doInBackground runs on a worker thread, where commit writes to disk before returning.
 * showAccountToast is then called from that same worker thread, so the activity must move the UI
 * work to the UI thread itself.
 */
package cn.m15.connectme.ui.activity;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Signs out off the main thread: clears the stored user from the "GoWeb" preferences, then lets
 * the account centre show its toast and close.
 */
class LogoutTask extends AsyncTask<Void, Void, Void> {
    final AccountCenterActivity activity;

    LogoutTask(AccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.getSharedPreferences("GoWeb", Context.MODE_PRIVATE).edit().remove("user_id")
                .remove("user_name").remove("connectme_token").commit();
        activity.showAccountToast();
        return null;
    }
}
