/*
 * Calls onContactsLoaded on each registered ContactsHandler listener in turn; ContactsReader posts
 * it to ContactsHandler.handler after a load that is not canceled.
 */
package com.jalreto.mcclient.contacts;

import java.util.Iterator;

final class ContactsLoadNotifier implements Runnable {

    final ContactsReader parent;

    ContactsLoadNotifier(ContactsReader instance) {
	parent = instance;
    }

    @Override
    public final void run() {
	Iterator i = ContactsHandler.listeners.iterator();
        while (i.hasNext()) {
	    ContactsLoadListener listener = (ContactsLoadListener) i.next();
	    listener.onContactsLoaded();
	    // Reported once per listener, right after its callback returns.
	    ContactsHandler.notifyListenerDone();
	}
    }
}
