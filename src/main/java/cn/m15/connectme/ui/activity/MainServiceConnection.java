/*
 * Tracks the binding to the app's service. On connect, it stores the binder, keeps the service in
 * a static field, registers the activity as a text server listener if the server has started, and
 * refreshes the views. On disconnect, it unregisters under the same condition, clears both
 * references and refreshes again.
 */
package cn.m15.connectme.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.m15.connectme.ServiceBinder;

import unnamed.ServerManager;

class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.binder = (ServiceBinder) service;
        MainActivity.service = activity.binder.getService();
        if (null != MainActivity.service && MainActivity.service.serverStarted) {
            ServerManager.textServer.addListener(activity);
        }
        activity.refreshViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        if (null != MainActivity.service && MainActivity.service.serverStarted) {
            ServerManager.textServer.removeListener(activity);
        }
        // refreshViews runs after both references are nulled, so it sees the disconnected state.
        MainActivity.service = null;
        activity.binder = null;
        activity.refreshViews();
    }
}
