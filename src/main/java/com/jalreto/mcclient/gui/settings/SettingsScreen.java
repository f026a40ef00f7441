/*
 * Preference activity for the main settings list: it inflates settings_screen.xml and keeps a
 * static handle to the live screen. While resumed it listens to SharedPreferences changes,
 * reloading contacts or marking a handover change. It handles two entries itself, opening a dialog
 * or starting OtaController.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.service.RoamingReminderHelper;

/**
 * The settings of the client, opened from the main screen's menu. Its entries open the settings
 * screens (the intents of settings_screen.xml), the provisioning and the factory reset.
 */
public class SettingsScreen extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	private static SettingsScreen instance;

	/** The settings screen that is open; null when there is none. */
	public static SettingsScreen getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		addPreferencesFromResource(R.xml.settings_screen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so changes made while the screen is not in
		// front neither reload contacts nor set the flag.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * The contacts are read again when a setting that their loading reads changes. A change of the
	 * automatic handover after the roaming reminder of this roaming period is marked, so that the
	 * end of roaming cleans the contacts (RoamingReminderHelper).
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if ("im_enabled".equals(key) || "presence_enabled".equals(key) || "number_based_presence".equals(key)) {
			ContactsHandler.reloadContacts();
		}
		if ("auto_handover".equals(key) && !preferences.getBoolean(RoamingReminderHelper.ACTION_REMINDER_ROAMING_ON, true)) {
			// commit() fires this listener again for the flag's key, which matches neither test
			// above, so there is no loop.
			preferences.edit().putBoolean(RoamingReminderHelper.ACTION_AUTO_HANDOVER_CHANGED, true).commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Only clears the handle it owns: if a newer SettingsScreen was created before this one is
		// destroyed, the newer one stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		// Returning true marks the click handled, so the preference's own intent, if any, is not
		// started; other entries fall through to super.
		if ("factory_reset".equals(preference.getKey())) {
			new FactoryResetDialog(this).show();
			return true;
		}
		if ("provisioning".equals(preference.getKey())) {
			new OtaController(this).start();
			return true;
		}
		return super.onPreferenceTreeClick(screen, preference);
	}
}
