/*
 * Static helpers that fetch WifiManager or ConnectivityManager on each call, query them, and turn
 * missing data into false or "". The connection checks read NetworkInfo. The access point calls
 * look up hidden methods by name on the WifiManager object and treat any reflection failure as
 * false or "". enableWifiAp is the only helper that changes device state, and it has
 * HotspotManager note the Wi-Fi state first.
 */
package cn.m15.connectme.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.List;

import unnamed.HotspotManager;

/**
 * The device's Wi-Fi and access point, as WifiManager and ConnectivityManager report them. The
 * access point methods are hidden, so they are reached by reflection; where the platform lacks
 * one, the access point reads as off and cannot be switched.
 */
public class WifiApHelper {

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isWifiEnabled(Context context) {
		return wifi(context).getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	public static boolean isWifiApEnabled(Context context) {
		try {
			// Any failure, from a missing method to a null or non-Boolean result, is caught and
			// reads as off.
			return (Boolean) wifi(context).getClass().getMethod("isWifiApEnabled").invoke(wifi(context));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when a saved network shows in the last scan, so that Wi-Fi can join it.
	 */
	public static boolean isWifiNetworkAvailable(Context context) {
		WifiManager wm = wifi(context);
		List<ScanResult> results = wm.getScanResults();
		List<WifiConfiguration> saved = wm.getConfiguredNetworks();
		// Either list can be null, and then nothing can match.
		if (results == null || saved == null)
			return false;
		for (ScanResult result : results) {
			for (WifiConfiguration config : saved) {
				// Scan results carry the bare name and saved networks the quoted one, so a scan
				// name Home matches a saved SSID stored as Home in double quotes.
				if (("\"" + result.SSID + "\"").equals(config.SSID))
					return true;
			}
		}
		return false;
	}

	/**
	 * The access point's configured name, or "" when there is none.
	 */
	public static String getApSsid(Context context) {
		try {
			WifiConfiguration config = (WifiConfiguration) wifi(context).getClass().getMethod("getWifiApConfiguration").invoke(wifi(context));
			return config == null || config.SSID == null ? "" : config.SSID;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The joined network's name without the quotes the platform adds.
	 */
	public static String getConnectedSsid(Context context) {
		String ssid = wifi(context).getConnectionInfo().getSSID();
		// Example: a reported name Home in quotes gives Home, and a null name gives "".
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	/**
	 * The phone's IPv4 address on Wi-Fi in dotted form; the platform keeps it low byte first.
	 */
	public static String getWifiIpAddress(Context context) {
		int ip = wifi(context).getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}

	/**
	 * Switches the access point with the given configuration. Wi-Fi is turned off before the
	 * access point goes up, after HotspotManager has noted its state to restore it later.
	 */
	public static boolean enableWifiAp(Context context, WifiConfiguration config, boolean enabled) {
		WifiManager wm = wifi(context);
		try {
			// The method is looked up before Wi-Fi is touched, so a platform without it returns
			// false with Wi-Fi left as it was.
			Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			if (enabled) {
				// Switching off skips both steps, so this method does not turn Wi-Fi back on when
				// the access point goes down.
				HotspotManager.getInstance(context).cacheWifiState();
				wm.setWifiEnabled(false);
			}
			return (Boolean) method.invoke(wm, config, enabled);
		} catch (Exception e) {
			return false;
		}
	}
}
