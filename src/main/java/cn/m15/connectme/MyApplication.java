/*
 * Sets up process-wide state in onCreate: it publishes itself and the application context through
 * static fields, builds the bitmap cache, fills config from the "GoWeb" preferences and keeps it
 * current through a registered listener, then starts StatManager. The servers and screens read
 * instance, address and serviceStarted directly, so onCreate must run before any of them, which
 * Android does for the Application before other components start. nextIconIndex and the static
 * helpers stand apart and only read the package manager or the same preferences.
 */
package cn.m15.connectme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashMap;

import unnamed.BitmapCache;
import unnamed.BitmapCacheParams;
import unnamed.Constants;
import unnamed.IconsHandler;
import unnamed.JsonUtil;
import unnamed.StatManager;

/**
 * The application: holds the link state shared by the screens and the servers, and starts the
 * statistics as the process starts.
 */
public class MyApplication extends Application {

	public static MyApplication instance;
	public static Context appContext;
	/** The link shown once a browser is authorized; also pushed to the web server. */
	public String address;
	public boolean serviceStarted = false;
	/** The app's settings as JSON, sent to the browser when the app is ready. */
	public String config;
	public String clientIp;
	public BitmapCache imageCache;

	/** Builds config from the browser's settings, again whenever they change. */
	private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = (prefs, key) -> {
		// The changed key is ignored and all three fields are read again, so config is replaced by
		// a fresh JSON string each time; a missing setting gives "".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("event", "config");
		map.put("desktopnotify", prefs.getString("notify", ""));
		map.put("notifySound", prefs.getString("sound", ""));
		map.put("language", prefs.getString("language", ""));
		config = JsonUtil.toJson(map);
	};

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code reached from the lines below can already use MyApplication.instance.
		instance = this;
		appContext = getApplicationContext();
		BitmapCacheParams params = new BitmapCacheParams();
		params.setMemCacheSizePercent(0.25f);
		imageCache = BitmapCache.getInstance(params);
		// The browser's settings, as NotifySettingsAction and LanguageAction store them.
		SharedPreferences prefs = getSharedPreferences("GoWeb", MODE_PRIVATE);
		// Called once with a null key so config is filled before any setting changes.
		settingsListener.onSharedPreferenceChanged(prefs, null);
		// Android keeps registered listeners only weakly, so holding this one in a final field
		// keeps it registered for the application's life.
		prefs.registerOnSharedPreferenceChangeListener(settingsListener);
		StatManager stat = StatManager.getInstance();
		stat.init(this, Constants.debugMode, stat.getChannel(), stat.getLogId(), stat.getFunId());
	}

	/**
	 * Desktop icons get increasing indexes after the default icons' 1..n; the next one is kept in
	 * the "GoWeb" settings, so an index is never handed out twice, also across restarts.
	 */
	public synchronized int nextIconIndex() {
		SharedPreferences prefs = getSharedPreferences("GoWeb", MODE_PRIVATE);
		// Example: with 3 default icons the first call returns 4 and stores 5, and the next call
		// returns 5.
		int index = prefs.getInt("icon_index", IconsHandler.defaultIcons(this).size() + 1);
		prefs.edit().putInt("icon_index", index + 1).commit();
		return index;
	}

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/**
	 * Empty when the package manager does not know this package.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
