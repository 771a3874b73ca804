/*
 * Runs on resetWifiAsync's thread: it turns off the access point if it is on, then asks for Wi-Fi
 * to be enabled.
 */
package unnamed;

class WifiResetTask implements Runnable {
	
	final HotspotManager manager;
	
	WifiResetTask(final HotspotManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (cn.m15.connectme.utils.WifiApHelper.isWifiApEnabled(manager.context)) {
			manager.disableHotspot();
		}
		manager.ensureWifiEnabled();
	}
	
}
