package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalreto.mcclient.contacts.BogusContactHelper;
import com.jalreto.mcclient.contacts.FavoritesDbHandler;

public class ContactDataCleaner {

	/**
	 * Deletes the MTC placeholder contacts: all of them, or only the current one.
	 */
	public static void cleanContacts(Context context, boolean all) {
		if (all) {
			BogusContactHelper.deleteAllBogusContacts2(context);
		} else {
			BogusContactHelper.deleteDynamicBogusContacts2(context);
		}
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

	/**
	 * Wipes what the app stored about contacts: the favourites, the placeholder contacts and the
	 * contacts picked for presence.
	 */
	public static void wipe(Context context) {
		FavoritesDbHandler.getInstance(context).deleteAllEntries2();
		cleanContacts(context, true);
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(ContactSettings.SELECTED_CONTACT_IDS).commit();
	}
}
