/*
 * Walks the main menu's screens through the shadowed main activity: invite, sign-in with its
 * account centre, and settings. open clicks a menu item, pumps the looper and finds the resulting
 * activity. last returns the most recent intent the app sent outside itself. Sign-in state is read
 * straight from the shared preferences. Settings are checked by their effects on the window flags,
 * on the /verify answer and on the hotspot name.
 */
package cn.m15.connectme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.*;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m15.connectme.host.Host;
import cn.m15.connectme.ui.activity.*;
import unnamed.HotspotManager;

/** Main-menu screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	/**
	 * The 200 ms pump lets the new activity start before it is looked up.
	 */
	private <T extends Activity> T open(int item, Class<T> type) {
		shadowOf(host.main.get()).clickMenuItem(item);
		host.pump(200);
		return host.find(type).get();
	}

	private Intent last() {
		host.pump(20);
		// Pumps 20 ms first so the intent from the last click has been recorded.
		return host.otherIntents.get(host.otherIntents.size() - 1);
	}

	/** SMS and e-mail choosers carry the download text, the APK is shared, social shares go to the named app. */
	@Test
	public void inviteSharesTextApkAndSocial() throws Exception {
		host.launch();
		InviteActivity invite = open(R.id.action_invite, InviteActivity.class);
		ListView own = invite.findViewById(R.id.share_options), social = invite.findViewById(R.id.invite_options);
		String text = invite.getString(R.string.download_content);
		// Items 0, 1 and 2 of the first list are SMS, e-mail and APK sharing.
		shadowOf(own).performItemClick(0);
		Intent sms = last().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith(text));
		shadowOf(own).performItemClick(1);
		Intent mail = last().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
		shadowOf(own).performItemClick(2);
		Intent apk = last().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared stream is the app's own installed APK path.
		assertEquals(invite.getApplicationInfo().publicSourceDir, apk.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

		// With no app that handles the first social share, only a toast is shown.
		shadowOf(social).performItemClick(0);
		assertEquals("Facebook is not installed.", ShadowToast.getTextOfLatestToast());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		// Registering an activity for a plain-text SEND intent makes the second social share
		// resolve to that package.
		shadowOf(invite.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		shadowOf(social).performItemClick(1);
		assertEquals("com.twitter.android", last().getPackage());
		assertTrue(last().getStringExtra(Intent.EXTRA_TEXT).startsWith(invite.getString(R.string.invite_twitter_content)));
	}

	/** The page's final redirect stores the user; the account centre shows it and Logout clears it. */
	@Test
	public void signInAccountAndLogout() throws Exception {
		host.launch();
		WebViewActivity signIn = open(R.id.action_signin, WebViewActivity.class);
		WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(signIn.getString(R.string.signin_url), shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A redirect still on the sign-in path returns false and loads normally, though it has a
		// user_id.
		assertFalse(client.shouldOverrideUrlLoading(page, "https://example.com/connectme/signin?user_id=7"));
		// The final redirect, with user_id, user_name and token, is consumed: it stores the user
		// and finishes the page.
		assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/done?user_id=7&user_name=Ann&token=tk"));
		assertTrue(signIn.isFinishing());
		SharedPreferences prefs = host.app.getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
		assertEquals("7 tk", prefs.getString("user_id", null) + " " + prefs.getString("connectme_token", null));

		// The account centre shows the avatar from this file under external storage.
		File avatar = new File(Environment.getExternalStorageDirectory(), "connectme/avatar/avatar.png");
		avatar.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", avatar);
		// Once signed in, the same menu item opens the account centre instead of the sign-in page.
		AccountCenterActivity account = open(R.id.action_signin, AccountCenterActivity.class);
		assertEquals("Ann", ((TextView) account.findViewById(R.id.nameView)).getText().toString());
		assertTrue(((ImageView) account.findViewById(R.id.avatorView)).getDrawable() instanceof BitmapDrawable);
		account.findViewById(R.id.logoutButton).performClick();
		assertTrue(host.until(account::isFinishing, 5000));
		assertEquals(account.getString(R.string.account_logout_done), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Logout removes all three user keys from the preferences.
		assertTrue(prefs.getAll().keySet().stream().noneMatch(k -> k.matches("user_id|user_name|connectme_token")));
		// After logout, the menu item opens the sign-in page again.
		open(R.id.action_signin, WebViewActivity.class);
	}

	/** The settings that the code reads are shown and a change takes effect. */
	@Test
	public void settingsTakeEffect() throws Exception {
		host.launch();
		SettingActivity settings = open(R.id.action_setting, SettingActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// screen_on starts checked, so the window keeps the screen on.
		assertEquals(keepOn, settings.getWindow().getAttributes().flags & keepOn);
		for (String key : new String[] { "screen_on", "verify" }) {
			CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference(key);
			assertTrue(box.isChecked());
			// A click at the preference's order position toggles its check box, as a tap on the
			// list would.
			fragment.getPreferenceScreen().onItemClick(null, null, box.getOrder(), 0);
			assertFalse(box.isChecked());
		}
		// The screen flag is set again on resume, so a pause and resume apply the unchecked box.
		host.find(SettingActivity.class).pause().resume();
		assertEquals(0, settings.getWindow().getAttributes().flags & keepOn);
		// Without the approval dialog, /verify answers at once.
		long start = System.currentTimeMillis();
		// With verify off, /verify answers at once with code 0 and a verify_code.
		String answer = host.http("/verify");
		assertTrue(answer, answer.contains("\"code\":0") && answer.contains("verify_code"));
		assertTrue(System.currentTimeMillis() - start < 5000);
		((EditTextPreference) fragment.findPreference("apname")).setText("Desk");
		// The hotspot name is made from a fixed prefix and the apname setting.
		assertTrue(HotspotManager.getHotspotName(settings).startsWith("ConnectMe_Desk"));
	}
}
