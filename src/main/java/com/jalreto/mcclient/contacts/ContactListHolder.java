/*
 * Pairs a ContactsHandler owner with an empty, untyped contact list; the constructor is private.
 */
package com.jalreto.mcclient.contacts;

import java.util.ArrayList;

final class ContactListHolder {

    final ContactsHandler owner;
    final ArrayList contacts;

    private ContactListHolder(ContactsHandler parent) {
	owner = parent;
	contacts = new ArrayList();
    }

}
