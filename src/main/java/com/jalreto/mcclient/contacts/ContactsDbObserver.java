/*
 * Watches the contacts database and, on each change reported through the handler given at
 * construction, sets ContactsHandler.refreshed to true and logs it.
 */
package com.jalreto.mcclient.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import com.jalreto.mcclient.service.AppLog;

/**
 * Observes the Contacts database for changes.
 */

final class ContactsDbObserver extends ContentObserver {

    ContactsDbObserver(Handler handler) {
	super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
	super.onChange(selfChange);
	// ContactsReader sets this back to false after each completed load.
	ContactsHandler.refreshed = true;
	AppLog.d("ContactsHandler", "contacts db changed");
    }
}
