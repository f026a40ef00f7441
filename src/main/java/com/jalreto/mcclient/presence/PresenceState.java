package com.jalreto.mcclient.presence;

public class PresenceState {

	public static PresenceState fromIndex(int value) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}
}
