package com.jalreto.mcclient.gui.settings;

import android.content.Context;

public class ContactDataCleaner {

	public static void cleanContacts(Context context, boolean enabled) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public static void saveOtaTimestamp(Context context, String text) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public static void saveSetting(Context context, String text, String text2, String text3) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public static void setOldControllerInUse(Context context, boolean enabled) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public static void wipe(Context context) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
