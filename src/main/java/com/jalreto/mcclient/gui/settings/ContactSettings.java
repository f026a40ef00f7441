/*
 * Reads the picked presence contacts from the default preferences and tells whether one contact is
 * among them.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * The contacts that the user picked for number-based presence, kept in the default preferences as
 * a list of contact ids such as "3,17".
 */
public class ContactSettings {

	static final String SELECTED_CONTACT_IDS = "selected_contact_ids";

	/**
	 * @return the ids (Long) of the picked contacts
	 */
	public static ArrayList getSelectedContactIds(Context context) {
		ArrayList ids = new ArrayList();
		for (String id : PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_CONTACT_IDS, "").split(",")) {
			// Empty parts are skipped, so "" gives an empty list and "3,,17" gives 3 and 17; a
			// part that is not a number makes Long.valueOf throw.
			if (id.length() > 0) {
				ids.add(Long.valueOf(id));
			}
		}
		return ids;
	}

	public static boolean hasPresence(Context context, long contactId) {
		// contactId is boxed to a Long, so it matches the Long entries of the list by value.
		return getSelectedContactIds(context).contains(contactId);
	}
}
