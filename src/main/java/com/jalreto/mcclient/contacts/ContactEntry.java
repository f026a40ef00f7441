package com.jalreto.mcclient.contacts;

/**
 * A simple class to hold a <label, value> pair of strings.
 *
 */

final class ContactEntry {

    final ContactsHandler owner;
    final String label;
    final String value;

    /**
     * All fields are final; the pair cannot change after construction.
     */
    private ContactEntry(ContactsHandler parent, String label, String value) {
	this.owner = parent;
	this.label = label;
	this.value = value;
    }

}
