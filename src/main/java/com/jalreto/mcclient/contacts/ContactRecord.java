/*
 * Holds one visible contact's id and display name, as read from the contacts table by
 * ContactsLoader.
 */
package com.jalreto.mcclient.contacts;

	final class ContactRecord {
				final ContactsLoader loader;
				
				final long id;
				final String displayName;
				
		
				protected ContactRecord(final ContactsLoader loader, final long id, final String displayName) {
					this.loader = loader;
					this.id = id;
					this.displayName = displayName;
				}
	}
