/*
 * Tracks which favourites' presence ids are subscribed and the state that the last NOTIFY gave
 * each, all in one static map guarded by its own monitor. updateSubscriptions gathers the ids from
 * both lists and drops entries that are no longer wanted. It sends a SUBSCRIBE for each new id and
 * starts a daemon timer that renews every entry. onNotify and getState only read or update entries
 * that exist, and stopRefresher clears everything so the next update starts over.
 */
package com.jalreto.mcclient.presence;

import android.content.Context;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the presence subscriptions of the favourites: the subscribed presence ids and the state
 * that the last NOTIFY gave each. The refresher sends the SUBSCRIBEs again before they expire.
 */
public class PresenceManager {

	private static final String TAG = "PresenceManager";

	/** Expiry asked for in a SUBSCRIBE, in s. The refresher renews at half of it. */
	static final int EXPIRES = 3600;

	private static PresenceManager instance;

	/**
	 * Null until the first updateSubscriptions, and again after stopRefresher; only one timer
	 * exists at a time.
	 */
	private static Timer refresher;

	/** The subscribed presence ids and their states. */
	private static final Map<String, PresenceState> states = new HashMap<String, PresenceState>();

	public static synchronized PresenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PresenceManager();
		}
		return instance;
	}

	/**
	 * Ends the subscriptions: the refresher stops and no presence id stays subscribed, so the
	 * next update subscribes to all anew.
	 */
	public static void stopRefresher() {
		// Cancelling and clearing under the states lock means a concurrent update sees either the
		// old timer and entries or neither.
		synchronized (states) {
			CommonUtils.cancelTimer(refresher);
			refresher = null;
			states.clear();
		}
	}

	/**
	 * The raw list is cast to Contact elements; a null list adds nothing and empty ids are
	 * skipped, while the set keeps an id found in both lists once.
	 */
	private static void addPresenceIds(Set<String> presenceIds, List contacts) {
		if (contacts != null) {
			for (Contact contact : (List<Contact>) contacts) {
				if (CommonUtils.isNotEmpty(contact.getPresenceId())) {
					presenceIds.add(contact.getPresenceId());
				}
			}
		}
	}

	/**
	 * The hand-off to the SIP side: one SUBSCRIBE for the presence id.
	 *
	 * @return false when it could not be sent (the SIP stack is not started); the id is then not
	 *         subscribed, and the update that the registration makes sends it
	 */
	private static boolean subscribe(String presenceId) {
		try {
			SipManager.getInstance().subscribePresence(presenceId, EXPIRES);
			return true;
		} catch (Exception e) {
			CommonUtils.logException(TAG, "SUBSCRIBE for " + presenceId + " failed", e);
			return false;
		}
	}

	/**
	 * Subscribes to the presence ids of the favourites and of the cached favourites presence group
	 * that are not subscribed yet, drops the others and starts the refresher.
	 */
	public void updateSubscriptions(ArrayList favorites, List favoritesPresence) {
		Set<String> presenceIds = new HashSet<String>();
		addPresenceIds(presenceIds, favorites);
		addPresenceIds(presenceIds, favoritesPresence);
		synchronized (states) {
			// Entries for ids that left the favourites are removed, so they lose their state and
			// the refresher no longer renews them.
			states.keySet().retainAll(presenceIds);
			for (String presenceId : presenceIds) {
				// Only an id whose SUBSCRIBE went out is entered, as OFFLINE until a NOTIFY
				// arrives, so a failed one is tried again on the next update.
				if (!states.containsKey(presenceId) && subscribe(presenceId)) {
					states.put(presenceId, PresenceState.OFFLINE);
				}
			}
			if (refresher == null) {
				// A daemon timer, so it does not keep the process alive.
				refresher = new Timer("PresenceRefresher", true);
				refresher.schedule(new TimerTask() {
					@Override
					public void run() {
						// The whole renewal round holds the states lock, so updates and NOTIFYs
						// wait until every SUBSCRIBE is handed off.
						synchronized (states) {
							for (String presenceId : states.keySet()) {
								subscribe(presenceId);
							}
						}
					}
				}, EXPIRES * 500L, EXPIRES * 500L);
			}
		}
	}

	/**
	 * Takes the status of a NOTIFY for a subscribed presence id; others are ignored.
	 *
	 * @param presenceId the presence id (user@domain) that the NOTIFY is about
	 * @param status the status name that it gives, see PresenceState
	 */
	public void onNotify(String presenceId, String status) {
		synchronized (states) {
			if (states.containsKey(presenceId)) {
				// An unknown status name is stored as OFFLINE, through fromName.
				states.put(presenceId, PresenceState.fromName(status));
			}
		}
	}

	/**
	 * @return the state of the presence id; OFFLINE when it is not subscribed
	 */
	public PresenceState getState(String presenceId) {
		synchronized (states) {
			PresenceState state = states.get(presenceId);
			return state == null ? PresenceState.OFFLINE : state;
		}
	}
}
