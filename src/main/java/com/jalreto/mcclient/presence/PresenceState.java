/*
 * Pairs each presence state with the status text of a NOTIFY, looked up by name or by ordinal.
 */
package com.jalreto.mcclient.presence;

/**
 * The presence states of a contact, in the order of their index. The name is the status that a
 * NOTIFY gives for the state: the PIDF basic status ("open", "closed") or the activity ("busy",
 * "away").
 */
public enum PresenceState {
	AVAILABLE("open"), BUSY("busy"), AWAY("away"), OFFLINE("closed");

	private final String stateName;

	PresenceState(String stateName) {
		this.stateName = stateName;
	}

	public static PresenceState fromIndex(int index) {
		// Index is the ordinal, AVAILABLE 0 to OFFLINE 3; any other value throws
		// ArrayIndexOutOfBoundsException.
		return values()[index];
	}

	/**
	 * @return the state of this status name; OFFLINE for an unknown one
	 */
	public static PresenceState fromName(String name) {
		for (PresenceState state : values()) {
			// Case is ignored, so "OPEN" gives AVAILABLE; a null name never matches and so gives
			// OFFLINE.
			if (state.stateName.equalsIgnoreCase(name)) {
				return state;
			}
		}
		return OFFLINE;
	}
}
