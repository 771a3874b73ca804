/*
 * Checks the app's auto-check alarm: Robolectric's ShadowAlarmManager holds the alarm the launch
 * arms, fire() sends its PendingIntent as AlarmManager would, and StatisticsClient.records shows
 * whether the basic-info line was uploaded. The NewProcess application clears the schedulers'
 * singletons first, so each test's launch arms a fresh alarm. clear() runs before the launch and
 * sets the time base.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.host.Host;

/** The app's start arms the auto-check alarm; when it fires, basic info is uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StatisticsTest.NewProcess.class)
public class StatisticsTest {

	private static final String ACTION = "action_auto_check_base_statistics";
	private final Host host = new Host();
	private ShadowAlarmManager alarms;
	private long started;

	/** The app as a new process starts it: without the schedulers an earlier run in this JVM left. */
	public static class NewProcess extends MyApplication {
		@Override
		public void onCreate() {
			try {
				for (Class<?> c : new Class<?>[] { AlarmScheduler.class, StatManager.class }) {
					Field f = c.getDeclaredField("instance");
					f.setAccessible(true);
					// Nulling the static instance fields keeps MyApplication.onCreate from finding
					// the earlier test's schedulers.
					f.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	@Before
	public void clear() {
		alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		StatisticsClient.records.clear();
		// started is the time base of fire()'s answer; it is taken before the launch, so the 15 s
		// alarm lands just under 15000.
		started = System.currentTimeMillis();
	}

	@After
	public void quit() {
		host.quit();
	}

	/** Fires the armed alarm as AlarmManager does, answering its time (ms since the test began). */
	private long fire() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		alarm.operation.send();
		// Answers the alarm's trigger time, not the time it was sent.
		return alarm.getTriggerAtMs() - started;
	}

	private long basics() {
		return StatisticsClient.records.stream().filter(r -> r.startsWith("basic ")).count();
	}

	/** The alarm is set 15 s ahead at start; firing it uploads the channel, version and device. */
	@Test
	public void alarmUploadsBasicInfo() throws Exception {
		host.launch();
		long at = fire();
		// Above 5000 and at most 15000: the alarm stands 15 s after a launch that comes after
		// started.
		assertTrue(at > 5000 && at <= 15000);
		assertTrue(host.until(() -> basics() == 1, 10000));
		assertTrue(StatisticsClient.records.get(0).startsWith("basic 89||1.0||false||false||||false||||"));
		// The ending ,35 is the SDK level that getDeviceInfo ends with under this run.
		assertTrue(StatisticsClient.records.get(0).endsWith(",35||||-1"));
	}

	/** Offline the check waits for the network to come back; the next check comes 8 hours later. */
	@Test
	public void offlineCheckWaitsForTheNetwork() throws Exception {
		host.launch();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, DeviceUtils.isNetworkConnected is false.
		shadowOf(cm).setActiveNetworkInfo(null);
		fire();
		PrefsStore store = new PrefsStore(host.app, "autocheck");
		// The check flag in the autocheck preferences marks the waiting check, and no alarm stays
		// armed meanwhile.
		assertTrue(host.until(() -> store.getBoolean("check"), 10000));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, basics());
		// The network is back: the pending check runs and rearms the alarm.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.until(() -> basics() == 1 && !alarms.getScheduledAlarms().isEmpty(), 10000));
		// Running the check clears the flag.
		assertFalse(store.getBoolean("check"));
		// Within the 8 hours a check uploads nothing and rearms for the rest of them.
		long next = fire();
		// The next alarm is more than 8 hours after the test began.
		assertTrue(next > 8 * 3600000L);
		assertTrue(host.until(() -> !alarms.getScheduledAlarms().isEmpty(), 10000));
		// The new alarm stands within a second of the fired one's time, the rest of the 8 hours.
		assertTrue(Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - started - next) < 1000);
		assertEquals(1, basics());
	}
}
