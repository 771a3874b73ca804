/*
 * Answers connectivity, device id and device text straight from the platform's services, settings
 * and Build fields.
 */
package com.zeroteam.analytic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Stand-in for the statistics SDK's device helper: the same answers, read from the platform.
 */
public class DeviceUtils {
   public static boolean isNetworkConnected(Context context) {
      NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      return info != null && info.isConnected();
   }

   public static String getDeviceId(Context context) {
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
   }

   /** Example: Google,Pixel,11,30 (maker, model, release, SDK level). */
   public static String getDeviceInfo(Context context) {
      return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT;
   }
}
