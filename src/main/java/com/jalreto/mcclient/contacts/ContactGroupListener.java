package com.jalreto.mcclient.contacts;

import android.content.Context;

import com.jalreto.mcclient.presence.PresenceManager;

import java.util.List;

/**
 * Listener for contact groups. Deregisters itself when the Favorites group
 * changes and, if the contacts are loaded, updates the presence of the
 * favorites and notifies the listeners.
 */

final class ContactGroupListener implements ContactGroupCallback {

    final Context context;

    /**
     * Listener constructor
     *
     * @param context the application context
     */
    ContactGroupListener(Context context) {
	this.context = context;
    }

    @Override
    public final void onGroupChanged(ContactGroup changedGroup) {
	// Only a Favorites change counts. The listener unregisters at the first one, so it acts at
	// most once.
	if (changedGroup == ContactGroup.FAVORITES) {
	    ContactGroupRegistry.unregister(this);
	    // Presence is updated only if contacts are loaded; otherwise the listener is simply gone.
	    if (ContactsHandler.loaded) {
		List favoritesPresence =
		    ContactGroupRegistry.
		    getInstance(context).getContacts(ContactGroup.
						    FAVORITES_PRESENCE);
		PresenceManager.
		    getInstance(context).updateSubscriptions(ContactsHandler.
							favoriteContacts,
							favoritesPresence);
		ContactsHandler.notifyListeners();
	    }
	}
    }

    @Override
    public final void onGroupRemoved(ContactGroup deletedGroup) {
	// nothing to do
    }
}
