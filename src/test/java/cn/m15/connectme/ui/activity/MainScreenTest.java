/*
 * Exercises MainActivity's main screen: quitting by Back or menu, switching between Wi-Fi and
 * hotspot mode, and the browser's link over the text server. Network changes are faked by setting
 * the shadow ConnectivityManager's active info and then sending the connectivity broadcast by
 * hand, since wifiLink alone notifies nobody. connectBrowser admits a browser with verification
 * off and opens its text socket. The other tests build on that socket to see the screen switch to
 * and from its connected view.
 */
package cn.m15.connectme.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.m15.connectme.R;
import cn.m15.connectme.host.Host;
import unnamed.HotspotManager;
import unnamed.ServerManager;

/** Quit, mode switch, the browser's text channel and the close button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Host host = new Host();
	/**
	 * Fetched once per instance. Its mService field is swapped by reflection in the hotspot test.
	 */
	private final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Set by each test at launch; view() reads from it.
	 */
	private MainActivity main;

	@After
	public void quit() {
		host.quit();
	}

	/**
	 * Cast to TextView so callers can read text; the radio buttons used here are TextView
	 * subclasses too.
	 */
	private TextView view(int id) {
		return (TextView) main.findViewById(id);
	}

	/** The device's Wi-Fi link goes up or down (the broadcast is sent separately). */
	private void wifiLink(boolean up) {
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// valueOf(state.name()) works because CONNECTED and DISCONNECTED exist in both enums. The
		// info is marked available even when the link is down.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private boolean progressShowing() {
		// Only the most recent dialog counts. True only if it is a ProgressDialog that is still
		// showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	/** A browser admitted with the "verify" setting off, whose text socket sent "check". */
	private Host.Socket connectBrowser() throws Exception {
		// With "verify" false, /verify answers code 0 at once and no VerifyDialogActivity is
		// opened.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("verify", false).commit();
		assertTrue(host.http("/verify").contains("\"code\":0"));
		assertNull(host.find(VerifyDialogActivity.class));
		Host.Socket socket = host.connect(ServerManager.getInstance().textPort);
		socket.ws.sendText("check", true);
		// hotspot_stop becoming visible is the sign that the screen took the "check".
		assertTrue(host.until(() -> view(R.id.hotspot_stop).getVisibility() == View.VISIBLE, 5000));
		return socket;
	}

	/** Back twice within 2 s stops both servers; no rate notification without its conditions. */
	@Test
	public void backTwiceQuits() throws Exception {
		main = host.launch();
		// Ports are captured before quitting so that freeing them can be checked afterwards.
		int web = host.webPort(), text = ServerManager.getInstance().textPort;
		main.onBackPressed();
		assertEquals(main.getString(R.string.press_back_again_to_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(progressShowing());
		// More than 2 s later the press only shows the hint again.
		host.pump(2100);
		main.onBackPressed();
		host.pump(50);
		assertFalse(main.isFinishing());
		assertTrue(ServerManager.getInstance().textStarted);
		main.onBackPressed();
		host.pump(100);
		assertTrue(main.isFinishing());
		assertFalse(ServerManager.getInstance().textStarted);
		// Binding a new ServerSocket throws if the old server still holds the port, so these lines
		// pass only once both servers have let go.
		new ServerSocket(web).close();
		new ServerSocket(text).close();
		// No account and no authorized browser means the rate notification must not be posted.
		assertEquals(0, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** Menu Quit; a Google account, not rated yet and an authorized browser: the rate notification. */
	@Test
	public void menuQuitNotifiesRate() throws Exception {
		shadowOf(AccountManager.get(host.app)).addAccount(new Account("u@example.com", "com.google"));
		main = host.launch();
		connectBrowser();
		shadowOf(main).clickMenuItem(R.id.action_quit);
		host.pump(100);
		assertTrue(main.isFinishing());
		assertFalse(MainActivity.server.started);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's PendingIntent is unwrapped by its shadow to reach the saved intent.
		Intent rate = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
	}

	/** Wi-Fi lost, the countdown ends, the Wi-Fi radio resets Wi-Fi on a thread, its broadcast redraws. */
	@Test
	public void wifiModeAndCountdown() throws Exception {
		main = host.launch();
		// Launch opens a progress dialog while it waits for the network state.
		assertTrue(progressShowing());
		wifiLink(false);
		wifi.setWifiEnabled(false);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump(50);
		// While the progress shows, a lost link is not drawn yet.
		assertEquals(View.VISIBLE, view(R.id.text_addr).getVisibility());
		// Thirty seconds of main-looper time runs the countdown out. Only then is the lost link
		// drawn and a dialog offered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(progressShowing());
		assertEquals(View.GONE, view(R.id.text_addr).getVisibility());
		assertEquals(main.getString(2131230733), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		host.pump(50);
		// host.otherIntents records intents for outside screens; the newest must be the Wi-Fi
		// picker.
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", host.otherIntents.get(host.otherIntents.size() - 1).getAction());

		view(R.id.choose_wifi).performClick();
		assertTrue(progressShowing());
		assertEquals(main.getString(2131230783), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Wi-Fi is turned on off the main thread, so the test polls rather than checking at once.
		assertTrue(host.until(wifi::isWifiEnabled, 5000));
		wifiLink(true);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump(50);
		assertFalse(progressShowing());
		assertTrue(((android.widget.RadioButton) view(R.id.choose_wifi)).isChecked());
		assertEquals("http://127.0.0.1:" + host.webPort(), view(R.id.text_addr).getText().toString());
		// After the switch to Wi-Fi mode the HotspotManager multicast lock must be held.
		assertTrue(HotspotManager.getInstance(main).multicastLock.isHeld());
	}

	/** The hotspot radio asks for the access point on a thread; the device's AP broadcast redraws. */
	@Test
	public void hotspotMode() throws Exception {
		main = host.launch();
		view(R.id.choose_hotpot).performClick();
		assertTrue(progressShowing());
		// Lets the background thread ask for the access point before the device is faked to
		// answer.
		host.pump(300);
		// The device brings its access point up (WifiManager's service answers AP enabled).
		Object service = ReflectionHelpers.getField(wifi, "mService");
		// The proxy answers only getWifiApEnabledState and forwards every other call to the real
		// service, so the rest of WifiManager behaves as before.
		ReflectionHelpers.setField(wifi, "mService", Proxy.newProxyInstance(service.getClass().getClassLoader(),
				service.getClass().getInterfaces(), (proxy, method, args) -> method.getName().equals("getWifiApEnabledState") ? WifiManager.WIFI_AP_STATE_ENABLED : method.invoke(service, args)));
		WifiConfiguration ap = new WifiConfiguration();
		// The SSID is the app's own hotspot name, which the screen must echo in hotspot_info.
		ap.SSID = HotspotManager.getHotspotName(main);
		wifi.setWifiApConfiguration(ap);
		// Wi-Fi goes down so that only the access point is up when the AP broadcast arrives.
		wifiLink(false);
		wifi.setWifiEnabled(false);
		host.app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
		host.pump(50);
		assertFalse(progressShowing());
		assertTrue(((android.widget.RadioButton) view(R.id.choose_hotpot)).isChecked());
		assertEquals(ap.SSID, view(R.id.hotspot_info).getText().toString());
		assertEquals("http://192.168.43.1:" + host.webPort(), view(R.id.text_addr).getText().toString());
	}

	/** An admitted browser's "check" shows the connected view; its close redraws the screen. */
	@Test
	public void browserCheckAndClose() throws Exception {
		main = host.launch();
		Host.Socket socket = connectBrowser();
		assertEquals("http://127.0.0.1:" + host.webPort(), view(R.id.text_addr).getText().toString());
		// A successful check records connect_successed in the GoWeb preferences.
		assertTrue(host.app.getSharedPreferences("GoWeb", Context.MODE_PRIVATE).getBoolean("connect_successed", false));
		// Wi-Fi goes down first, so the redraw after the close must hide the address.
		wifiLink(false);
		// The socket is closed with status 1000, the WebSocket normal-closure code.
		socket.ws.sendClose(1000, "");
		assertTrue(host.until(() -> view(R.id.text_addr).getVisibility() == View.GONE, 5000));
	}

	/** The close button tells the browser once and clears its authorization. */
	@Test
	public void closeButton() throws Exception {
		main = host.launch();
		Host.Socket socket = connectBrowser();
		view(R.id.hotspot_stop).performClick();
		assertEquals("{\"event\":\"close_socket\"}", host.next(socket, 5000));
		// The same click that notified the browser also cleared the static server's authorization.
		assertFalse(ServerManager.textServer.authorized);
		view(R.id.hotspot_stop).performClick();
		// A second click sends nothing, so next returns null after waiting 300 ms.
		assertNull(host.next(socket, 300));
		socket.ws.sendClose(1000, "");
		assertTrue(host.until(() -> view(R.id.hotspot_stop).getVisibility() == View.GONE, 5000));
		// Wi-Fi was never taken down here, so the redraw shows the address again.
		assertEquals("http://127.0.0.1:" + host.webPort(), view(R.id.text_addr).getText().toString());
	}
}
