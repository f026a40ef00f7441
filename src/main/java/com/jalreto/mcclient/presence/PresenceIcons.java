/*
 * Maps a PresenceState to its drawable resource id; OFFLINE and any state not listed get the
 * offline icon.
 */
package com.jalreto.mcclient.presence;

import com.aastra.aastramc.gui.R;

/**
 * The icon of each presence state.
 */
public class PresenceIcons {

	public static int getIconResource(PresenceState state) {
		switch (state) {
		case AVAILABLE:
			return R.drawable.presence_available;
		case BUSY:
			return R.drawable.presence_busy;
		case AWAY:
			return R.drawable.presence_away;
		default:
			return R.drawable.presence_offline;
		}
	}
}
