/*
 * Builds the settings screen from a preference XML kept in the app's named config file, then wires
 * three entries by hand. The browser list is filled from the installed browser packages, and its
 * choice is written through StorageUtils. The reload entry runs the function-config loader in a
 * MessageTask. The About entry opens ActivityAbout.
 */
package com.ralvivan.function.testFrame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;

import com.ralvivan.function.about.ActivityAbout;
import com.ralvivan.function.base.AppCompatPreferenceActivity;
import com.ralvivan.function.util.FunctionConfigUpdater;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.task.MessageTask;
import com.ralvivan.watermelon.R;

import java.util.Map;

/**
 * Software settings: the browser that ActivityOpenSysWebBrowser opens, keep screen on, reload of the
 * function configuration, shortcut icons and About.
 */
public class ActivitySoftSetting extends AppCompatPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings);
		// Must run before addPreferencesFromResource, so that the inflated preferences read and
		// write this named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.configfile_name));
		addPreferencesFromResource(R.xml.soft_settings);

		// ActivityOpenSysWebBrowser reads the choice from the "ST306_config" file.
		ListPreference browser = (ListPreference) findPreference(getString(R.string.key_browser_switcher));
		Map<String, String> browsers = StorageUtils.getBrowserPackages(getApplicationContext());
		// Entries show the map's keys and entry values hold its values, so picking a label stores
		// the value that belongs with it.
		browser.setEntries(browsers.keySet().toArray(new CharSequence[0]));
		browser.setEntryValues(browsers.values().toArray(new CharSequence[0]));
		browser.setValue(StorageUtils.getConfigString(this, getString(R.string.key_browser_switcher)));
		browser.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Writes the choice through StorageUtils as well; returning true lets the
				// ListPreference accept and store the new value too.
				StorageUtils.setConfigStringLiteral(ActivitySoftSetting.this, preference.getKey(), (String) newValue);
				return true;
			}
		});

		findPreference("Key_SoftSettings_ReloadFunctions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new MessageTask(new FunctionConfigUpdater().new ConfigLoader(ActivitySoftSetting.this), new Message()).execute();
				return true;
			}
		});
		findPreference("Key_SoftSettings_About").setIntent(new Intent(this, ActivityAbout.class));
	}
}
