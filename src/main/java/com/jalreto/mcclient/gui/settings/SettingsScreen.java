package com.jalreto.mcclient.gui.settings;

import android.app.Activity;

public class SettingsScreen extends Activity {

	public static SettingsScreen getInstance() {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
