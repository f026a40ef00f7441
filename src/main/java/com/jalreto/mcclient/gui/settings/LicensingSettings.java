/*
 * Licence screen: it shows the stored key, sends a newly typed key to LicenseManager.activate, and
 * shows one of three states in the "expire" entry. The activated field and the stored state
 * together decide what updatePreferences shows.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.gui.LicenseManager;
import com.jalreto.mcclient.service.AppLog;

/**
 * The licence: the key typed in is activated by LicenseManager (its licence server), and
 * LicensingCallback shows the result.
 */
public class LicensingSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	public LicenseManager licenseData;

	/** The result of the last key typed in; null before one is. */
	private Boolean activated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.licensing_settings);
		licenseData = LicenseManager.getInstance();
		findPreference("license_key").setOnPreferenceChangeListener(this);
		// The summary shows the stored key, which is "" until a key has been activated.
		findPreference("license_key").setSummary(licenseData.getLicenseKey());
		updatePreferences();
	}

	/**
	 * A key typed in: LicenseManager asks the licence server (on a thread of its own) and the
	 * callback shows the answer. The key is stored only by the callback, on success.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object key) {
		// Set before the attempt, so a thrown activate leaves the screen in the failed state.
		activated = Boolean.FALSE;
		boolean result = false;
		try {
			result = licenseData.activate((String) key);
		} catch (Exception e) {
			// Any failure, including a server error wrapped by the FutureTask, leaves result
			// false.
			AppLog.logException(e);
		}
		new LicensingCallback(this).onResult(result);
		// Returning false rejects the change, so the preference never stores the typed key itself;
		// on success activate has already stored it in LicenseManager's file.
		return false;
	}

	public void savePreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).commit();
	}

	public void setActivated(Boolean activated) {
		this.activated = activated;
	}

	/**
	 * Shows the state: activated (the key can no longer be changed), refused, or not activated.
	 */
	public void updatePreferences() {
		// A fresh screen with state 0 shows not_activated with the key entry enabled; after a
		// refused key, activated is FALSE and the summary shows activation_failed; a stored state
		// 1 always shows already_activated.
		boolean active = Boolean.TRUE.equals(activated) || licenseData.getState() != 0;
		findPreference("license_key").setEnabled(!active);
		findPreference("expire").setSummary(active ? R.string.already_activated
				: activated == null ? R.string.not_activated : R.string.activation_failed);
	}
}
