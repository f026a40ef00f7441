/*
 * Holds network and registration flags in static volatile fields, so writers on receiver or SIP
 * threads and readers elsewhere see the latest value without locking. setRegistrationState writes
 * both registration flags in one call. Network type and subtype read -1 until a receiver reports
 * one, and roaming, registered and registering start false.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

/**
 * The network and registration state that the receivers and the registrar report.
 */
public final class RoamingStateManager {

	private static volatile boolean roaming = false;

	private static volatile int networkType = -1;

	private static volatile int networkSubtype = -1;

	private static volatile boolean registered = false;

	private static volatile boolean registering = false;

	private RoamingStateManager() {
	}

	public static boolean isRoaming() {
		return roaming;
	}

	public static void setRoaming(boolean isRoaming) {
		roaming = isRoaming;
	}

	/** In a roaming area of the PBX, where the area prefix is dialed without. */
	public static boolean isAreaRoaming() {
		// Not stored here: it reads SipService's static inRoamingArea, so setRoaming has no effect
		// on it.
		return SipService.inRoamingArea;
	}

	public static int getNetworkType() {
		return networkType;
	}

	public static void setNetworkType(int type) {
		networkType = type;
	}

	public static int getNetworkSubtype() {
		return networkSubtype;
	}

	public static void setNetworkSubtype(int subtype) {
		networkSubtype = subtype;
	}

	public static boolean isRegistered() {
		return registered;
	}

	public static boolean isRegistering() {
		return registering;
	}

	/** Set by the registrar: registering while a REGISTER waits for its answer. */
	public static void setRegistrationState(boolean isRegistered, boolean isRegistering) {
		registered = isRegistered;
		registering = isRegistering;
	}
}
