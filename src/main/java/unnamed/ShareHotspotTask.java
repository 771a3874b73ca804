/*
 * Chooses by the SHARE_TYPE preference, default 0. In mode 0 with a Wi-Fi network available, it
 * turns off any access point and turns Wi-Fi on. In all other cases it starts the hotspot and
 * waits up to 30 seconds for it.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ShareHotspotTask implements Runnable {

	final HotspotManager manager;

	ShareHotspotTask(final HotspotManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(manager.context);
		int mode = sharedPreferences.getInt("SHARE_TYPE", 0);
		if (mode == 0) {
			if (cn.m15.connectme.utils.WifiApHelper.isWifiNetworkAvailable(manager.context)) { 
				if (cn.m15.connectme.utils.WifiApHelper.isWifiApEnabled(manager.context)) {
					manager.disableHotspot();
				}
				manager.ensureWifiEnabled();
			} else {
				manager.waitForHotspot();
			}
		} else {
			manager.waitForHotspot();
		}
	}

}
