/*
 * Settings screen that places SettingsFragment over the whole content area, with a helper that
 * reports whether the app holds notification access.
 */
package cn.m15.connectme.ui.activity;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class SettingActivity extends BaseActivity
{
  // before API 18 the app is checked among accessibility services, later among notification listeners
  final boolean isNotificationAccessEnabled()
  {
    // Stays false when the secure setting is missing (null) on either API branch.
    boolean enabled = false;
    ContentResolver localContentResolver = getContentResolver();
    String packageName = getPackageName();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      String services = Settings.Secure.getString(localContentResolver, "enabled_accessibility_services");
      if ((services != null) && (services.contains(packageName)))
        enabled = true;
    }
    else
    {
      String listeners = Settings.Secure.getString(localContentResolver, "enabled_notification_listeners");
      if (listeners != null)
        enabled = listeners.contains(packageName);
    }
    return enabled;
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Replacing the root content view makes the fragment the whole screen; this runs again on
    // every recreation.
    getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
  }
}
