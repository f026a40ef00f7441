/*
 * Pairs a ContactsHandler owner with an untyped map that can take in another holder's entries.
 */
package com.jalreto.mcclient.contacts;

import java.util.HashMap;

final class ContactMapHolder {

    final ContactsHandler owner;
    final HashMap map;
		
    private ContactMapHolder(ContactsHandler parent) {
	owner = parent;
	map = new HashMap();
    }

    /**
     * On a shared key, the other holder's value replaces this one's.
     */
    private void mergeFrom(ContactMapHolder map) {
	this.map.putAll(map.map);
    }

}
