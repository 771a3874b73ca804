/*
 * Loads the preference screen in onCreate; the preference framework writes each change itself, so
 * there is no save code here.
 */
package cn.m15.connectme.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import cn.m15.connectme.R;

/**
 * The settings screen of res/xml/settings.xml, kept in the default shared preferences where
 * BaseActivity, VerifyCodeHandler and HotspotManager read them.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
