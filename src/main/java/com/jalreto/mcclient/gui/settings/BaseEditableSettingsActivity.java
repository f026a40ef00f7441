package com.jalreto.mcclient.gui.settings;

public class BaseEditableSettingsActivity {

	public boolean settingsSaved;

	public static void notifySettingsSaved() {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public void onKeyBack() {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public boolean saveSettings() {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
