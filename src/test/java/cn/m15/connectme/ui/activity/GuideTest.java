/*
 * Walks the guide from the main menu: GuideMainActivity's start button gives way to
 * GuideAnimationActivity, which waits for a network, shows the address and reacts to a browser on
 * the text server. Host.pump advances the looper so started activities come up, and find yields
 * null once no such activity is live. The browser is a WebSocket opened with host.connect on the
 * static ServerManager's text port. One test clears the static textServer and another removes
 * Wi-Fi info, covering a guide opened too early and a guide without a network.
 */
package cn.m15.connectme.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;
import cn.m15.connectme.host.Host;
import unnamed.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	/**
	 * Each pump lets the just-started activity be created. The null check proves that
	 * GuideMainActivity finished rather than staying under the animation screen.
	 */
	private GuideAnimationActivity openGuide(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_guide);
		host.pump(100);
		host.find(GuideMainActivity.class).get().findViewById(R.id.start).performClick();
		host.pump(100);
		assertNull(host.find(GuideMainActivity.class));
		return host.find(GuideAnimationActivity.class).get();
	}

	/** Start, start hotspot, Next shows the link; a browser's "check" gets the config and the reveal ends the guide. */
	@Test
	public void guideRunsToTheReveal() throws Exception {
		MainActivity main = host.launch();
		GuideAnimationActivity guide = openGuide(main);
		guide.findViewById(R.id.start_hotspot).performClick();
		// The progress dialog waits for the network that the hotspot button asked for.
		assertTrue(guide.progressDialog.isShowing());
		// The network comes up: the progress closes and the phone's network shows.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump(100);
		// The field is set to null when the dialog closes, not just dismissed.
		assertNull(guide.progressDialog);
		assertEquals(guide.getString(R.string.guide_notice_connected), guide.statusText.getText().toString());
		guide.findViewById(R.id.next).performClick();
		// The address is built from the port of the static MainActivity.server, with the loopback
		// host this environment reports.
		assertEquals("http://127.0.0.1:" + MainActivity.server.port, guide.addressText.getText().toString());
		Host.Socket browser = host.connect(ServerManager.getInstance().textPort);
		browser.ws.sendText("check", true);
		// host.next waits up to 5000 ms for the next text frame. The reply to "check" must equal
		// the application's config string.
		assertEquals(MyApplication.getInstance().config, host.next(browser, 5000));
		// One second of looper time lets the reveal run so finalImage becomes visible.
		host.pump(1000);
		assertEquals(View.VISIBLE, guide.finalImage.getVisibility());
		assertTrue(host.until(() -> host.find(GuideAnimationActivity.class) == null, 8000));
		// The closed guide (the host closes it on its next turn) no longer listens to the text server.
		host.pump(20);
		// The private listeners list is read by reflection to prove the finished guide
		// unregistered itself.
		assertFalse(((List<?>) ReflectionHelpers.getField(ServerManager.textServer, "listeners")).contains(guide));
		// Opened again while the browser is linked, the guide shows the steps and no way back.
		guide = openGuide(main);
		assertFalse(guide.findViewById(R.id.back_button).isEnabled());
		assertEquals(View.VISIBLE, guide.stepOneText.getVisibility());
	}

	/** The guide shown before the service has made its text server. */
	@Test
	public void guideWithoutTextServer() {
		ServerManager.textServer = null;
		// Built directly rather than through the menu, and added to host.activities so find can
		// see it.
		host.activities.add(Robolectric.buildActivity(GuideAnimationActivity.class).setup());
		assertTrue(host.find(GuideAnimationActivity.class).get().findViewById(R.id.back_button).isEnabled());
	}

	/** Without Wi-Fi or hotspot there is no address: Next does nothing; Back is ignored. */
	@Test
	public void guideWithoutNetworkStays() {
		// Clearing the Wi-Fi entry leaves the guide with neither Wi-Fi nor a hotspot address.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		GuideAnimationActivity guide = openGuide(host.launch());
		assertEquals(guide.getString(R.string.status_wifi_disconnected_text), guide.statusText.getText().toString());
		assertEquals("", guide.addressText.getText().toString());
		guide.findViewById(R.id.next).performClick();
		// Next still visible means the guide did not advance.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.next).getVisibility());
		guide.onBackPressed();
		assertFalse(guide.isFinishing());
	}
}
