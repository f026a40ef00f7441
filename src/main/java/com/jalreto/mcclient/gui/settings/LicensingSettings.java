package com.jalreto.mcclient.gui.settings;

import android.preference.PreferenceActivity;
import com.jalreto.mcclient.gui.LicenseManager;

public class LicensingSettings extends PreferenceActivity {

	public LicenseManager licenseData;

	public void savePreference(String text, String text2) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public void setActivated(Boolean value) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public void updatePreferences() {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
