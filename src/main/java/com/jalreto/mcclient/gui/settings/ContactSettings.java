package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import java.util.ArrayList;

public class ContactSettings {

	public static ArrayList getSelectedContactIds(Context context) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	public static boolean hasPresence(Context context, long value) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
