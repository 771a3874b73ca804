/*
 * Reacts to connectivity and hotspot state broadcasts while the guide runs. When Wi-Fi is
 * connected or the hotspot is enabled, it cancels and clears the guide countdown, shows the guide
 * result at once, and fills in the status and address texts. When neither holds, it resets the
 * texts to the idle tip.
 */
package cn.m15.connectme.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.m15.connectme.R;
import cn.m15.connectme.utils.WifiApHelper;

class GuideNetworkReceiver extends BroadcastReceiver {
    final GuideAnimationActivity activity;

    GuideNetworkReceiver(GuideAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; the hotspot action is matched by its literal string.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
            if (WifiApHelper.isWifiConnected(context)) {
                if (null != activity.countdownTimer) {
                    activity.countdownTimer.cancel();
                    activity.countdownTimer = null;
                }
                activity.showGuideResult();
                activity.statusText.setText(R.string.guide_notice_connected);
                // If the SSID is null or empty, the address text keeps its previous value.
                if (!TextUtils.isEmpty(activity.apManager.getSsid())) {
                    activity.addressText.setText(activity.apManager.getSsid());
                }
            } else if (WifiApHelper.isWifiApEnabled(context)) {
                if (null != activity.countdownTimer) {
                    activity.countdownTimer.cancel();
                    activity.countdownTimer = null;
                }
                activity.showGuideResult();
                activity.statusText.setText(R.string.guide_notice_hotspot);
                if (!TextUtils.isEmpty(activity.apManager.getSsid())) {
                    activity.addressText.setText(activity.apManager.getSsid());
                }
            } else if (!WifiApHelper.isWifiConnected(activity) && !WifiApHelper.isWifiApEnabled(activity)) {
                activity.statusText.setText(R.string.main_info_tips);
                activity.addressText.setText("");
            }
        }
    }
}
