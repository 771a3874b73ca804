/*
 * Handles the main screen's two-item dialog: item 0 opens the Wi-Fi picker, and item 1 shows a
 * notice and starts the hotspot asynchronously.
 */
package cn.m15.connectme.ui.activity;

import android.content.DialogInterface;

import cn.m15.connectme.R;

import unnamed.HotspotManager;

class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other value, including the negative dialog button constants, does nothing.
        switch (which) {
        case 0:
            activity.openWifiPicker();
            break;
        case 1:
            MainActivity.showMessage(activity, R.string.main_notice_getting_ip);
            HotspotManager.getInstance(activity).startHotspotAsync();
            break;
        default:
            break;
        }
    }
}
