/*
 * Vibrates for 500 ms through the application's Vibrator; MyApplication.instance must already be
 * set, which its onCreate does.
 */
package cn.m15.connectme.utils;

import android.content.Context;
import android.os.Vibrator;

import cn.m15.connectme.MyApplication;

/**
 * Helpers for the servers' requests that need the user on the phone.
 */
public class ServerUtils {

	/**
	 * Vibrates briefly, so the user notices the approval dialog.
	 */
	public static void notifyUser() {
		Vibrator vibrator = (Vibrator) MyApplication.instance.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500L);
	}
}
