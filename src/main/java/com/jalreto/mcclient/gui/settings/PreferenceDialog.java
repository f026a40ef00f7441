package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;

public class PreferenceDialog {

	public AlertDialog.Builder dialogBuilder;

	public PreferenceDialog(Context context, Preference preference, int value) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public String getInput() {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
