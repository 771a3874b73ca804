/*
 * Checks the rate notification that quitting posts only when three things hold: an account of type
 * com.google exists, the static text server is authorized, and "hasRate" is unset. Authorization
 * is set directly on ServerManager.textServer instead of linking a real browser. The
 * notification's PendingIntent is sent to open RateActivity, whose buttons are clicked in turn,
 * and the store link is read from the intent the shadow application recorded.
 */
package cn.m15.connectme.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.R;
import cn.m15.connectme.host.Host;
import unnamed.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	/**
	 * getAllNotifications returns everything posted so far, not only this quit's. A count of 0
	 * after several quits therefore proves none of them posted.
	 */
	private List<Notification> quitApp(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_quit);
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Quitting after a browser link posts the rate notification; it opens RateActivity, Rate and Open store. */
	@Test
	public void rateNotificationOpensTheStore() throws Exception {
		MainActivity main = host.launch();
		shadowOf(AccountManager.get(host.app)).addAccount(new Account("u@example.org", "com.google"));
		// Marks the text server as authorized, standing in for a linked browser.
		ServerManager.textServer.authorized = true;
		List<Notification> posted = quitApp(main);
		assertEquals(1, posted.size());
		// Sending the PendingIntent acts as a tap on the notification.
		posted.get(0).contentIntent.send();
		host.pump(100);
		RateActivity rate = host.find(RateActivity.class).get();
		// Opening RateActivity sets hasRate, the flag that blocks later rate notifications.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("hasRate", false));
		assertTrue(((TextView) rate.findViewById(R.id.rate_info)).getText().toString().contains("ConnectMe"));
		rate.findViewById(R.id.rate).performClick();
		assertEquals(View.GONE, rate.findViewById(R.id.rate_prompt).getVisibility());
		rate.findViewById(R.id.openStore).performClick();
		Intent store = shadowOf(host.app).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=cn.m15.connectme", store.getDataString());
		rate.findViewById(R.id.dismiss).performClick();
		assertTrue(rate.isFinishing());
	}

	/** No notification without a Google account, without an authorized browser, or once rated. */
	@Test
	public void rateNotificationOnlyUnderItsConditions() {
		MainActivity main = host.launch();
		ServerManager.textServer.authorized = true;
		// Each of the following quits drops exactly one condition: first the account, then
		// authorization, then hasRate being unset.
		assertEquals(0, quitApp(main).size());
		shadowOf(AccountManager.get(host.app)).addAccount(new Account("u@example.org", "com.google"));
		ServerManager.textServer.authorized = false;
		assertEquals(0, quitApp(main).size());
		ServerManager.textServer.authorized = true;
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("hasRate", true).commit();
		assertEquals(0, quitApp(main).size());
	}
}
