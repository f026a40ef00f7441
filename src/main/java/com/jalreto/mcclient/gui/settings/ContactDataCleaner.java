/*
 * Static helpers that clear or store client data: placeholder contacts, favourites, the chosen
 * presence contacts, and single settings written by provisioning and by controller checks. Each
 * write commits at once.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalreto.mcclient.contacts.BogusContactHelper;
import com.jalreto.mcclient.contacts.FavoritesDbHandler;

public class ContactDataCleaner {

	/**
	 * Deletes the MTC placeholder contacts: all of them, or only the current one.
	 */
	public static void cleanContacts(Context context, boolean all) {
		if (all) {
			BogusContactHelper.deleteAllBogusContacts(context);
		} else {
			// With all false, only the dynamic placeholder contacts are deleted and the others
			// stay.
			BogusContactHelper.deleteDynamicBogusContacts(context);
		}
	}

	/** Keeps when the last provisioning came, in ms since 1970. */
	public static void saveOtaTimestamp(Context context, String millis) {
		// Stored as the given string, not parsed, so callers pass the millisecond count as text.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ota_timestamp", millis).commit();
	}

	/** A true/false value is kept as a boolean, as its check box and AppConfig read it. */
	public static void saveSetting(Context context, String preferencesName, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
		// The check ignores case, so "TRUE" and "false" become booleans while "yes" or "5" stay
		// strings; the value goes into the named preferences file, not the default one.
		if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
			// parseBoolean also ignores case, so "TRUE" stores true.
			editor.putBoolean(key, Boolean.parseBoolean(value)).commit();
		} else {
			editor.putString(key, value).commit();
		}
	}

	/** The controller answered as one older than 1.9 (AppConfig.isControllerOlderThan19). */
	public static void setOldControllerInUse(Context context, boolean inUse) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("old_controller", inUse).commit();
	}

	/**
	 * Wipes what the app stored about contacts: the favourites, the placeholder contacts and the
	 * contacts picked for presence.
	 */
	public static void wipe(Context context) {
		// Favourites go first, then every placeholder contact, then the stored list of presence
		// contacts, each with a call of its own.
		FavoritesDbHandler.getInstance(context).deleteAllEntries();
		cleanContacts(context, true);
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(ContactSettings.SELECTED_CONTACT_IDS).commit();
	}
}
