package cn.m15.connectme.ui.activity;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Hosts SettingsFragment as the whole content.
 */
public class SettingActivity extends BaseActivity
{
  // before API 18 the app is checked among accessibility services, later among notification listeners
  final boolean isNotificationAccessEnabled()
  {
    boolean bool = false;
    ContentResolver localContentResolver = getContentResolver();
    String str2 = getPackageName();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      String str4 = Settings.Secure.getString(localContentResolver, "enabled_accessibility_services");
      if ((str4 != null) && (str4.contains(str2)))
        bool = true;
    }
    else
    {
      String str3 = Settings.Secure.getString(localContentResolver, "enabled_notification_listeners");
      // A null setting leaves the result false. The package name is matched as a substring of the
      // stored list.
      if (str3 != null)
        bool = str3.contains(str2);
    }
    return bool;
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getFragmentManager().beginTransaction().replace(16908290, new SettingsFragment()).commit();
  }
}
