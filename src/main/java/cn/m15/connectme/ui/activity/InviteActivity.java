/*
 * Builds an invite screen of two three-item lists, each item a map of an icon resource and a label
 * that a SimpleAdapter binds into its row. Taps go to InviteItemClickListener and
 * ShareItemClickListener, which receive this activity and can call its package-visible send
 * methods. shareViaApp points a plain-text SEND intent at one installed package, and sendSms and
 * sendEmail open a chooser carrying a download message. sendAppFile shares this app's own
 * installed package file.
 */
package cn.m15.connectme.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import cn.m15.connectme.R;
import cn.m15.connectme.utils.PackageUtils;

public class InviteActivity extends BaseActivity {

	private int[] primaryIcons;
	private int[] secondaryIcons;
	private String[] primaryLabels;
	private String[] secondaryLabels;
	private List primaryItems;
	private List secondaryItems;
	private ListView shareOptionsList;
	private ListView inviteOptionsList;

	private void initData() {
		// Raw resource ids. Icons and labels pair by index, and the loops take their length from
		// the icon arrays, so each label array must be at least as long.
		primaryIcons = new int[] { 2130837557,
				2130837585, 2130837563,};

		secondaryIcons = new int[] { 2130837565,
				2130837586, 2130837568,};

		primaryLabels = new String[] {getString(R.string.share_facebook_title),
				getString(R.string.share_qq_title),
				getString(R.string.share_twitter_title),};

		secondaryLabels = new String[] {getString(R.string.share_google_title),
				getString(R.string.share_wechat_title),
				getString(R.string.share_weibo_title),};

		primaryItems = new ArrayList();
		secondaryItems = new ArrayList();
		for (int i = 0; i < primaryIcons.length; i++) {
			HashMap localHashMap = new HashMap();
			localHashMap.put("image", primaryIcons[i]);
			localHashMap.put("title", primaryLabels[i]);
			primaryItems.add(localHashMap);
		}
		for (int i = 0; i < secondaryIcons.length; i++) {
			HashMap localHashMap = new HashMap();
			localHashMap.put("image", secondaryIcons[i]);
			localHashMap.put("title", secondaryLabels[i]);
			secondaryItems.add(localHashMap);
		}
	}

	// 通过指定的第三方应用分享文本
	final void shareViaApp(String packageName, String itemName, String itemTitle) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", itemTitle);
		List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(intent,
				0);
		boolean found = false;
		if (infoList.size() > 0) {
			Iterator<ResolveInfo> iterator = infoList.iterator();
			while (iterator.hasNext()) {
				ResolveInfo info = iterator.next();
				if (info.activityInfo.packageName.toLowerCase().equals(
						packageName)) {
					found = true;
					Log.d("InviteActivity", info.activityInfo.packageName);
					intent.setPackage(info.activityInfo.packageName);
					break;
				}
			}
		}
		if (!found) {
			String message = String.format(getString(R.string.text_is_not_installed), itemName);
			Toast.makeText(getApplicationContext(),
					message, Toast.LENGTH_LONG).show();
		} else {
			startActivity(intent);
		}
	}

	final void sendSms() {
		// smsto: with no number leaves the recipient to the user; the body is the download_content
		// string plus the store link.
		String message = getString(R.string.download_content) + " https://play.google.com/store/apps/details?id=cn.m15.connectme";
		Uri smsToUri = Uri.parse("smsto:");
		Intent localIntent = new Intent("android.intent.action.SENDTO", smsToUri);
		localIntent.putExtra("sms_body", message);
		startActivity(Intent.createChooser(localIntent, ""));
	}

	final void sendEmail() {
		String title = getString(R.string.email_subject);
		String content = getString(R.string.download_content) + " https://play.google.com/store/apps/details?id=cn.m15.connectme";
		// mailto: with no address; subject and body go in as extras, and the chooser lets the user
		// pick the mail app.
		Intent localIntent = new Intent("android.intent.action.SENDTO");
		localIntent.setData(Uri.parse("mailto:"));
		localIntent.putExtra("android.intent.extra.SUBJECT", title);
		localIntent.putExtra("android.intent.extra.TEXT", content);
		startActivity(Intent.createChooser(localIntent, ""));
	}

	final void sendAppFile() {
		// Finds the installed package file of this app from its own package name and shares it.
		PackageInfo pi = PackageUtils.getPackageInfo(getPackageName());
		String sourceFilePath = PackageUtils.getSourcePath(pi);
		PackageUtils.shareFile(this, sourceFilePath);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invit);
		initData();
		shareOptionsList = (ListView) findViewById(R.id.share_options);
		inviteOptionsList = (ListView) findViewById(R.id.invite_options);
		// Keys and view ids pair by position: image to share_image, title to share_title.
		SimpleAdapter shareAdapter = new SimpleAdapter(this,
				primaryItems, R.layout.view_invit_item, new String[] { "image",
						"title" }, new int[] { R.id.share_image,
						R.id.share_title });
		shareOptionsList.setAdapter(shareAdapter);
		shareOptionsList.setOnItemClickListener(new InviteItemClickListener(this));
		SimpleAdapter inviteAdapter = new SimpleAdapter(this,
				secondaryItems, R.layout.view_invite_item, new String[] {
						"image", "title" }, new int[] { R.id.invite_image,
						R.id.invite_title });
		inviteOptionsList.setAdapter(inviteAdapter);
		// The share list above uses InviteItemClickListener and this list uses
		// ShareItemClickListener, each given this activity.
		inviteOptionsList.setOnItemClickListener(new ShareItemClickListener(
				this));
	}
}
