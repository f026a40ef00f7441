package com.jalreto.mcclient.contacts;

import android.content.Context;
import com.jalreto.mcclient.service.ContactData;

public class Contact {

	public Contact() {

	}

	public Contact(ContactOrigin contactOrigin, ContactData contactData, long value) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public Contact(String text, ContactOrigin contactOrigin, long value, ContactData contactData, String text2, String text3) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void cacheThumbnail(Context context) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public int getAlternateId() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public ContactData getContactData() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public ContactData getData() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public long getId() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public int getLocalId() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getName() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getNumber(Context context) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public ContactOrigin getOrigin() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getPresenceId() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public boolean isValid() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setAlternateId(long value) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setId(long value) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void updateNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}
}
