package com.jalreto.mcclient.presence;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class PresenceManager {

	public static PresenceManager getInstance(Context context) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public static void stopRefresher() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void updatePresence(ArrayList list, List list2) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void updateSubscriptions(ArrayList list, List list2) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}
}
