/*
 * Holds the name found on one raw contact: fullName is either the display name or one built from
 * name parts, and familyName is kept separately. The two-argument constructor leaves familyName
 * null.
 */
package com.jalreto.mcclient.contacts;

	final class ContactName {
				final ContactsLoader loader;
				final String fullName;
				final String familyName;
				
				private ContactName(final ContactsLoader loader, final String fullName) {
					this.loader = loader;
					this.fullName = fullName;
					this.familyName = null;
				}
				
				protected ContactName(final ContactsLoader loader, final String fullName, final String familyName) {
					this.loader = loader;
					this.fullName = fullName;
					this.familyName = familyName;
				}
	}
