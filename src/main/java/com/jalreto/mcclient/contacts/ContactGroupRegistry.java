package com.jalreto.mcclient.contacts;

import android.content.Context;
import java.util.List;

public class ContactGroupRegistry {

	public static void addListener(ContactGroupListener contactGroupListener) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List getContacts(ContactGroup contactGroup) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public static ContactGroupRegistry getInstance(Context context) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List getMembers(ContactGroup contactGroup) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public static boolean isGroupLoaded(ContactGroup contactGroup) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void reinitialize() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public static void unregister(ContactGroupListener contactGroupListener) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}
}
