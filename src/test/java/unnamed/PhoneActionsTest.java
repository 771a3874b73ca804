/*
 * Sends the phone-side endpoints through Host.http and checks their effects: the view intent the
 * app starts, the GoWeb preferences and the config built from them, and the lines reported to
 * StatisticsClient. Each test launches its own Host and quits it afterwards; opened() consumes the
 * newest started intent, so every request is checked against its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.host.Host;

/** What the browser opens on the phone, its settings, and its usage reports. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActionsTest {

	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	/**
	 * Replies carry code 0 on success; /language without a value answers 1.
	 */
	private int code(String path) throws Exception {
		return new JSONObject(host.http(path)).getInt("code");
	}

	/** The view intent that the last call started, as "data component". */
	private String opened() {
		// Host.pump runs first so that the intent started for the request is recorded before it is
		// taken.
		host.pump(50);
		// Removing it keeps the next opened() from seeing it again.
		Intent intent = host.otherIntents.remove(host.otherIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// An untargeted intent gives its data and a trailing space, as in the expected strings.
		return intent.getData() + " " + (intent.getComponent() == null ? "" : intent.getComponent().getClassName());
	}

	/** A link opens in the browser app (http:// added), a store link in the store. */
	@Test
	public void openOnPhone() throws Exception {
		host.launch();
		assertEquals(0, code("/open_url?url=Example.org%2FNews"));
		assertEquals("http://Example.org/News ", opened());
		assertEquals(0, code("/open_url?url=https%3A%2F%2Fexample.org"));
		assertEquals("https://example.org ", opened());
		assertEquals(0, code("/open_url?url=HTTPS%3A%2F%2Fexample.org%2FA%3Fb%3DC"));
		// Only the scheme is lowercased; path and query keep their case.
		assertEquals("https://example.org/A?b=C ", opened());
		assertEquals(0, code("/open_store?url=market%3A%2F%2Fdetails%3Fid%3Dorg.example"));
		assertEquals("market://details?id=org.example ", opened());
		// With the store app on the phone, the link goes to its own screen.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(host.app.getPackageManager()).installPackage(store);
		assertEquals(0, code("/open_store?url=market%3A%2F%2Fdetails%3Fid%3Dorg.example"));
		// With com.android.vending installed, the intent names its AssetBrowserActivity.
		assertEquals("market://details?id=org.example com.android.vending.AssetBrowserActivity", opened());
		// A store app without that screen: the link goes to the app that takes it.
		shadowOf(host.app).checkActivities(true);
		ComponentName other = new ComponentName("org.example.market", "org.example.market.Main");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(other, market);
		assertEquals(0, code("/open_store?url=market%3A%2F%2Fdetails%3Fid%3Dorg.example"));
		assertEquals("market://details?id=org.example ", opened());
	}

	/** The browser's settings are stored and go into the config sent to browsers. */
	@Test
	public void webSettings() throws Exception {
		host.launch();
		SharedPreferences prefs = host.app.getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
		assertEquals(0, code("/notify_settings?desktopnotify=1&notifySound=0"));
		assertEquals(0, code("/language?language=fr"));
		// The values are kept as strings.
		assertEquals("1 0 fr", prefs.getString("notify", null) + " " + prefs.getString("sound", null) + " "
				+ prefs.getString("language", null));
		assertEquals(1, code("/language"));
		assertEquals("fr", prefs.getString("language", null));
		// The config does not change at once, so the test polls until it holds fr, giving up after
		// 5000.
		assertTrue(host.until(() -> MyApplication.getInstance().config.contains("fr"), 5000));
		JSONObject config = new JSONObject(MyApplication.getInstance().config);
		assertEquals("config 1 0 fr", config.getString("event") + " " + config.getString("desktopnotify") + " "
				+ config.getString("notifySound") + " " + config.getString("language"));
	}

	/** A module's use reaches the statistics stand-in as report lines with its code. */
	@Test
	public void usageReport() throws Exception {
		host.launch();
		StatisticsClient.records.clear();
		assertEquals(0, code("/module_stats?module=camera&start=100&end=250"));
		assertEquals(0, code("/module_stats?module=sms"));
		// An unknown module is answered and not reported; no module is a bad request.
		assertEquals(0, code("/module_stats?module=weather"));
		// A request without a module gets a plain Bad Request body and status 400.
		assertEquals("Bad Request", host.http("/module_stats"));
		assertEquals(400, host.lastStatus);
		List<String> lines = new ArrayList<>(StatisticsClient.records);
		// camera with start 100 and end 250 gives a click line at 100 and a success line at 250
		// ending in the duration 150; camera's module code is 10, and sms's is 12, its line having
		// no times.
		assertEquals(List.of("upload 101 411 411||100||con_modu_cli||1||||10||||||",
				"upload 101 411 411||250||con_modu_suc||1||||10||||||150",
				"upload 101 411 411||||con_modu_cli||1||||12||||||"), lines);
	}
}
