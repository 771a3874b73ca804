/*
 * Drives MainActivity under Robolectric through a Host that launches activities, runs the looper
 * and is quit after every test. Banner state is read straight from the activity's fields, and the
 * banner shown is identified by the resource id its drawable came from. Menu clicks go through the
 * activity's shadow, and the intents they start are recorded by the shadow application rather than
 * run. Each click's intent is taken off that recorded queue, so a test must consume intents in the
 * order it clicked.
 */
package cn.m15.connectme.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.R;
import cn.m15.connectme.host.Host;

@RunWith(RobolectricTestRunner.class)
public class BannersMenuTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own Host.
	 */
	private final Host host = new Host();

	@After
	public void quit() {
		// Runs after every test, passed or failed, so the next test starts with a fresh Host.
		host.quit();
	}

	private int shownBanner(MainActivity main) {
		// Robolectric's drawable shadow remembers the resource it was created from. A missing
		// drawable cannot be checked this way, so the empty case asserts null directly instead.
		return shadowOf(main.bannerImage.getDrawable()).getCreatedFromResId();
	}

	/** The first banner shows, the timer turns it after 10 s, a tap opens its link. */
	@Test
	public void bannersRotateAndOpenTheirLink() {
		MainActivity main = host.launch();
		assertEquals(R.drawable.gomo, shownBanner(main));
		// until polls the condition for up to 12000 ms, which leaves room beyond the 10 s rotation
		// the test expects.
		assertTrue(host.until(() -> main.bannerIndex == 1, 12000));
		assertEquals(R.drawable.go_web_home_ad_banner2_new, shownBanner(main));
		main.bannerImage.performClick();
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.gto.zero.zboost"));
		// After the last banner the first comes again.
		main.refreshOnUiThread();
		// The first refresh moves from index 1 to the last banner and this one wraps back to index
		// 0.
		main.refreshOnUiThread();
		assertEquals(R.drawable.gomo, shownBanner(main));
	}

	/** Installed apps get no banner; with none left nothing shows and a tap opens nothing. */
	@Test
	public void installedAppsHaveNoBanner() {
		// The packages are installed in the shadow package manager before launch, so the banner
		// list is built with every one of them present.
		for (String p : new String[] { "com.gau.go.launcherex", "com.gto.zero.zboost", "com.jb.gosms" })
			shadowOf(host.app.getPackageManager()).installPackage(pkg(p));
		MainActivity main = host.launch();
		assertEquals(0, main.banners.size());
		// With no banners no drawable is set, so shownBanner could not be used here.
		assertNull(main.bannerImage.getDrawable());
		main.bannerImage.performClick();
		// A null next intent shows that the tap started nothing.
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	/**
	 * Builds the minimal PackageInfo for the shadow install, setting the package name on both the
	 * info and its ApplicationInfo.
	 */
	private static android.content.pm.PackageInfo pkg(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	/**
	 * Returns the activity intent the click started, or null if it started none.
	 */
	private Intent click(MainActivity main, int item) {
		shadowOf(main).clickMenuItem(item);
		return shadowOf(host.app).getNextStartedActivity();
	}

	private void assertOpens(Class<?> type, Intent intent) {
		// The intent carries only a component, so the check compares class names.
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** Each menu item opens what the code names. */
	@Test
	public void menuItemsOpenTheirScreens() {
		MainActivity main = host.launch();
		assertOpens(InviteActivity.class, click(main, R.id.action_invite));
		assertOpens(WebViewActivity.class, click(main, R.id.action_signin));
		// A user_id in the GoWeb preferences turns the next sign-in click from the web view into
		// the account center.
		host.app.getSharedPreferences("GoWeb", Context.MODE_PRIVATE).edit().putString("user_id", "7").commit();
		assertOpens(AccountCenterActivity.class, click(main, R.id.action_signin));
		assertOpens(HistoryActivity.class, click(main, R.id.action_history));
		assertOpens(SettingActivity.class, click(main, R.id.action_setting));
		// With no account on the device, feedback is a chooser that wraps an ACTION_SEND mail
		// intent.
		Intent mail = click(main, R.id.action_feedback);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("feedback@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Once an account of type com.google exists, the same item starts a VIEW intent instead.
		shadowOf(AccountManager.get(host.app)).addAccount(new Account("u@example.org", "com.google"));
		assertEquals(Intent.ACTION_VIEW, click(main, R.id.action_feedback).getAction());
		assertOpens(GuideMainActivity.class, click(main, R.id.action_guide));
		assertOpens(AboutActivity.class, click(main, R.id.action_about));
		// Quit starts no activity but does start a service. The default of 0 in getIntExtra makes
		// a missing "type" extra fail against the expected 2.
		assertNull(click(main, R.id.action_quit));
		assertEquals(2, shadowOf(host.app).getNextStartedService().getIntExtra("type", 0));
		assertTrue(main.isFinishing());
	}

	/** Menu About opens the screen with the app's version name. */
	@Test
	public void aboutShowsTheVersion() {
		shadowOf(host.launch()).clickMenuItem(R.id.action_about);
		// Lets the started AboutActivity be created before find looks for it.
		host.pump(100);
		AboutActivity about = host.find(AboutActivity.class).get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionView)).getText().toString());
	}
}
