/*
 * Loads all contacts into ContactsHandler's shared lists while holding ContactsHandler.lock. It
 * clears the lists and reads. If a reload was requested meanwhile, it discards the results.
 * Otherwise it sorts the lists, marks the handler loaded, restarts the favorites subscription
 * refresher and posts a load notification. finishLoading runs in the finally block on every path.
 */
package com.jalreto.mcclient.contacts;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.util.CommonUtils;

import java.util.Collections;

final class ContactsReader implements Runnable {

    @Override
    public final void run() {
	synchronized (ContactsHandler.lock) {
	    try {
		AppLog.d("ContactsHandler",
			 "reading contacts from db - starting");
		ContactsHandler.domain = AppConfig.getDomain();
		// Clearing first keeps a failed or canceled read from mixing with the previous load's
		// contacts.
		ContactsHandler.allContacts.clear();
		ContactsHandler.favoriteContacts.clear();
		ContactsHandler.imContacts.clear();
		ContactsHandler.
		    readContacts(new ContactsHandler());
		// reloadPending is checked only after the whole read, so a canceled read still runs to the
		// end before its results are dropped.
		if (ContactsHandler.reloadPending) {
		    // reading was canceled, so discard results and quit
		    ContactsHandler.resetState();
		    ContactsHandler.finishLoading();
		    if (ContactsHandler.cleanUpPending) {
			ContactsHandler.cleanUp();
		    }
		    AppLog.d("ContactsHandler",
			     "reading contacts from db - canceled");
		} else {
		    // Sorts by the elements' natural order.
		    Collections.sort(ContactsHandler.allContacts);
		    Collections.sort(ContactsHandler.imContacts);
		    ContactsHandler.loaded = true;
		    // This also clears any change flagged by ContactsDbObserver while the read ran.
		    ContactsHandler.refreshed = false;
		    AppLog.
			d("ContactsHandler",
			  "reading contacts from db - finished - " +
			  "contacts loaded: " +
			  ContactsHandler.allContacts.size());
		    // make sure there is an active subscription refresher
		    try {
			// A failure anywhere in this block is only logged, and the load notification is still
			// posted.
			if (ContactsHandler.subscriptionActive) {
			    ContactsHandler.stopSubscriptionRefresher();
			}
			ContactsHandler.
			    refreshFavorites(ContactsHandler.context == null
					     ?
					     CommonUtils.getAppContext() :
					     ContactsHandler.context.getApplicationContext());
		    } catch (Exception e) {
			CommonUtils.
			    logError("ContactsHandler",
				     "exception while starting / restarting " +
				     "the subscription refresher", e);
		    }
		    ContactsHandler.
			handler.post(new ContactsLoadNotifier(this));
		}
	    } catch (Exception e) {
		CommonUtils.
		    logError("ContactsHandler",
			     "Exception while reading contacts: ", e);
		// An exception leaves no notification posted and marks the contacts not loaded.
		ContactsHandler.loaded = false;
	    } finally {
		ContactsHandler.finishLoading();
	    }
	}
    }

}
