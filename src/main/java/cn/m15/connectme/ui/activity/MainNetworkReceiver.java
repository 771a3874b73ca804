/*
 * Reacts to connectivity and hotspot state broadcasts on the main screen. When Wi-Fi is connected
 * or the hotspot is enabled, it refreshes the views, cancels and clears any pending connect timer,
 * refreshes the network info and starts discovery. Otherwise it refreshes the views only when no
 * progress dialog is shown.
 */
package cn.m15.connectme.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.m15.connectme.utils.WifiApHelper;

class MainNetworkReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainNetworkReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
            if (WifiApHelper.isWifiConnected(context)) {
                activity.refreshViews();
                // Cancelling here stops the pending connect timer from firing later once a network
                // is already up.
                if (null != activity.connectTimer) {
                    activity.connectTimer.cancel();
                    activity.connectTimer = null;
                }
                activity.refreshNetworkInfo();
                activity.startDiscovery();
            } else if (WifiApHelper.isWifiApEnabled(context)) {
                activity.refreshViews();
                if (null != activity.connectTimer) {
                    activity.connectTimer.cancel();
                    activity.connectTimer = null;
                }
                activity.refreshNetworkInfo();
                activity.startDiscovery();
            } else {
                if (!WifiApHelper.isWifiConnected(context) && !WifiApHelper.isWifiApEnabled(context)) {
                    if (null == activity.progressDialog) {
                        activity.refreshViews();
                    }
                }
            }
        }
    }
}
