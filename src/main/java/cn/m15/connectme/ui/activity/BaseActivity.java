/*
 * Base activity for the app's screens. On create it initialises analyticsTracker and StatsAgent.
 * It reports pause and resume to StatsAgent, reapplies the keep-screen-on preference on each
 * resume, and maps the action-bar home item to back navigation. A static helper posts a
 * notification that opens a given intent. The destroyed flag lets subclasses check whether
 * onDestroy has started.
 */
package cn.m15.connectme.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.WindowManager;

import cn.m15.connectme.R;

import unnamed.StatsAgent;

/**
 * 
* @ClassName: BaseActivity
* @Description: 活动基类 
*
 */
public class BaseActivity extends Activity {

    /**
     * 界面是否被销毁
     */
	protected boolean destroyed;
	
	/**
	 * Google分析 定义跟踪器
	 */
	protected com.google.android.apps.analytics.i analyticsTracker;

	@SuppressLint("NewApi")
    public static void showNotification(Context context, Intent intent, int tickerTextResId, int contentTextResId) {

		// A null context posts nothing.
		if(context != null) {
		    
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = null;

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its
			// extras with those of the latest intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(context)
					.setTicker(context.getString(tickerTextResId))
					.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
					.setContentText(context.getString(contentTextResId))
					.setContentTitle(context.getString(tickerTextResId))
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis());
			
			// Builder.build() is used above SDK 16, and getNotification() up to SDK 16.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}

			// The notification id is the fixed value R.string.common_exception_title, so each call
			// replaces the previous notification instead of adding another.
			notificationManager.notify(R.string.common_exception_title,
					notification);
		}
	}

	/**
	 * 
	* @Title: applyScreenOnSetting 
	* @Description: 屏幕具体设置
	* @return boolean 是否是一直亮屏
	 */
	protected boolean applyScreenOnSetting() {

	    //是否是亮屏
		boolean isScreenOn = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("screen_on", true);
		
		// The screen_on preference defaults to true, so the flag stays set until the user turns
		// the setting off.
		if (isScreenOn)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//一直亮屏
		else
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//不是一直亮屏
		
		return isScreenOn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取实例对象
		this.analyticsTracker = com.google.android.apps.analytics.i.a();
		
		this.analyticsTracker.a(true);
		this.analyticsTracker.a("UA-00000000-0", 30, this);
		//设置跟踪路径
		this.analyticsTracker.a("/" + getClass().getSimpleName());
		
		StatsAgent.setConnectExceptionDebug(true);
		//初始化
		StatsAgent.initialize(this);
	}

	@Override
	protected void onDestroy() {
		
		// Set before super.onDestroy so anything running during teardown already sees it.
		this.destroyed = true;
		super.onDestroy();

		this.analyticsTracker.d();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item behaves like the back key and consumes the event; other items go to the
		// framework.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsAgent.activityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a changed screen_on preference takes effect when the user
		// returns.
		this.applyScreenOnSetting();
		StatsAgent.activityResume(this);
	}

}
