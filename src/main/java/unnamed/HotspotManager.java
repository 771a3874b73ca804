/*
 * Singleton that controls the device's Wi-Fi and Wi-Fi access point through WifiManager and
 * WifiApHelper. It builds an open access point named from a preference and the device ID, starts
 * it and polls until it is on. On stop it restores the Wi-Fi state cached by cacheWifiState. The
 * task classes run the slow steps on new threads. The first Context passed to getInstance stays
 * for the instance's lifetime.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class HotspotManager {

	private static HotspotManager instance;
	Context context;
	/**
	 * Null means nothing is cached. cacheWifiState fills it only while null and restoreWifiState
	 * clears it, so repeated caching keeps the first snapshot.
	 */
	private Boolean wasWifiEnabled;
	private Integer savedNetworkId;
	/**
	 * Replaced in the constructor by the Wi-Fi state when the instance was built.
	 */
	private boolean wifiEnabledAtStart = true;

	public final WifiManager wifiManager;
	public final MulticastLock multicastLock;

	/**
	 * The name is a fixed prefix, then the apname preference (default Build.MANUFACTURER), then
	 * the last three characters of the device ID, or 000 when there is none. For example, apname
	 * phone and an ID ending 4567 give the prefix plus phone567. An ID shorter than three
	 * characters makes substring throw.
	 */
	public static String getHotspotName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "000";
		if (telephonyManager != null) {
			String did = telephonyManager.getDeviceId();
			if (did != null) {
				int length = did.length();
				deviceId = did.substring(length - 3, length);
			}
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String apname = sharedPreferences.getString("apname", Build.MANUFACTURER);
		return "ConnectMe_" + apname + deviceId;
	}

	/**
	 * Synchronized so concurrent first calls build only one instance. Later calls ignore their
	 * context argument.
	 */
	public static synchronized HotspotManager getInstance(Context context) {
		if (instance == null) {
			instance = new HotspotManager(context);
		}
		return instance;
	}

	private HotspotManager(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiEnabledAtStart = wifiManager.isWifiEnabled();
		// The lock is tagged with the app's package name.
		multicastLock = wifiManager.createMulticastLock(context.getPackageName());
	}

	private void saveWifiState() {
		if (wasWifiEnabled == null) {
			wasWifiEnabled = wifiManager.isWifiEnabled();
		}
	}
	
	private void saveNetworkId() {
		if (savedNetworkId == null) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null) {
				savedNetworkId = connectionInfo.getNetworkId();
			}
		}
	}
	
	public void cacheWifiState() {
		saveWifiState();
		saveNetworkId();
	}

	private void restoreWifiState() {
		// Does nothing unless state was cached. Otherwise it restores Wi-Fi on or off, re-enables
		// the saved network without disabling others, and clears both fields so the next
		// cacheWifiState captures afresh.
		if (wasWifiEnabled != null) {
			if (wasWifiEnabled.booleanValue()) {
				wifiManager.setWifiEnabled(true);
				// -1 is WifiInfo's network ID when not connected, so no network is re-enabled in
				// that case.
				if (savedNetworkId != null && savedNetworkId.intValue() != -1) {
					wifiManager.enableNetwork(savedNetworkId, false);
				}
			} else {
				wifiManager.setWifiEnabled(false);
			}
			wasWifiEnabled = null;
			savedNetworkId = null;
		}
	}

	/**
	 * Calls ConnectivityManager's non-public setMobileDataEnabled by reflection. Any failure, such
	 * as the method being absent, is printed and ignored.
	 */
	public void setMobileDataEnabled(boolean enable) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method setMobileDataEnabledMethod = cm.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.invoke(cm, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * True when the access point's SSID equals this device's generated hotspot name.
	 */
	public boolean isHotspotActive() {
		String ssid = cn.m15.connectme.utils.WifiApHelper.getApSsid(context);
		String hn = getHotspotName(context);
		return ssid.equals(hn);
	}

	/**
	 * Returns the connected network's SSID when Wi-Fi is on, else the access point's SSID when
	 * that is on, else an empty string.
	 */
	public String getSsid() {
		String ssid = "";
		if (cn.m15.connectme.utils.WifiApHelper.isWifiEnabled(context)) {
			ssid = cn.m15.connectme.utils.WifiApHelper.getConnectedSsid(context);
		} else if(cn.m15.connectme.utils.WifiApHelper.isWifiApEnabled(context)) {
			ssid = cn.m15.connectme.utils.WifiApHelper.getApSsid(context);
		}

		return ssid;
	}

	/**
	 * An access point that is already on is first switched off with this config. When enabled and
	 * that succeeded, it is switched on with the fresh name, so a running hotspot restarts with
	 * current settings. Returns false if either switch fails.
	 */
	public boolean enableHotspot(boolean enabled) {
		boolean ok = true;
		WifiConfiguration netConfig = new WifiConfiguration();
		netConfig.allowedAuthAlgorithms.clear();
		netConfig.allowedGroupCiphers.clear();
		netConfig.allowedKeyManagement.clear();
		netConfig.allowedPairwiseCiphers.clear();
		netConfig.allowedProtocols.clear();
		netConfig.SSID = getHotspotName(context);

		netConfig.priority = 143;
		netConfig.wepTxKeyIndex = 0;
		// All cipher, protocol and auth sets are cleared and key management is NONE, so the
		// network is open and clients join without a password.
		netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE); 
		if (cn.m15.connectme.utils.WifiApHelper.isWifiApEnabled(context)) {
			ok = cn.m15.connectme.utils.WifiApHelper.enableWifiAp(context, netConfig, false);
		}
		if (enabled && ok) {
			ok = cn.m15.connectme.utils.WifiApHelper.enableWifiAp(context, netConfig, true);
		}
		if (!enabled && wifiEnabledAtStart) {
			if (!wifiManager.isWifiEnabled()) {
			}
		}
		return ok;
	}

	/**
	 * Uses Wi-Fi's own address when Wi-Fi is on, and a fixed address in access point mode.
	 * Otherwise it returns an empty string.
	 */
	public String getLocalIpAddress() {
		String ipAddress = "";
		if (cn.m15.connectme.utils.WifiApHelper.isWifiEnabled(context)) {
			ipAddress = cn.m15.connectme.utils.WifiApHelper.getWifiIpAddress(context);
		} else if(cn.m15.connectme.utils.WifiApHelper.isWifiApEnabled(context)) {
			ipAddress = "192.168.43.1";
		}
		return ipAddress;
	}

	/**
	 * Both checks are needed: the access point must be on and must carry this device's name.
	 */
	public boolean isHotspotRunning() {
		return cn.m15.connectme.utils.WifiApHelper.isWifiApEnabled(context) && isHotspotActive();
	}
	
	// Waits up to 30 seconds for the access point; turns it off again on timeout
	public void waitForHotspot() {
		boolean ok = enableHotspot(true);
		if (ok) {
			// 300 polls of 100 ms give the 30 seconds; success returns at once and leaves the
			// hotspot on. If enableHotspot failed, nothing is polled or disabled.
			for (int i = 0; i < 300; i++) {
				if (cn.m15.connectme.utils.WifiApHelper.isWifiApEnabled(context)) {
					return;
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					// An interrupted sleep turns the hotspot off and ends the wait.
					e.printStackTrace();
					disableHotspot();
					Thread.currentThread().interrupt();
					return;
				}
			}
			// Reached only when all 300 polls saw the access point off.
			disableHotspot();
		} 
	}
	
	public void disableHotspot() { 
		enableHotspot(false);
	}
	
	/**
	 * Only a running hotspot with this device's name is disabled, and then mobile data is switched
	 * back on. The cached Wi-Fi state is restored in either case.
	 */
	public void stopHotspot() {
		if (isHotspotRunning()) {
			disableHotspot();
			setMobileDataEnabled(true);
		} 
		restoreWifiState();
	}
	
	/**
	 * Returns true if Wi-Fi is already on or the enable request was accepted. Acceptance does not
	 * mean Wi-Fi is on yet.
	 */
	public boolean ensureWifiEnabled() {
		boolean enabled = wifiManager.isWifiEnabled();
		if (!enabled) {
			enabled = wifiManager.setWifiEnabled(true);
		}
		return enabled;
	}
	
	/**
	 * Each async method starts a new plain thread per call.
	 */
	public void resetWifiAsync() {
		new Thread(new WifiResetTask(this)).start();
	}
	
	public void startHotspotAsync() {
		new Thread(new HotspotStartTask(this)).start();
	}
	
	public void shareHotspotAsync() { 
		new Thread(new ShareHotspotTask(this)).start();
	}

}
