package com.jalreto.mcclient.presence;

public class PresenceIcons {

	public static int getIconResource(PresenceState presenceState) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}
}
