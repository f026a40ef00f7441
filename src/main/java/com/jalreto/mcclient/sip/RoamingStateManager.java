package com.jalreto.mcclient.sip;

public class RoamingStateManager {

	public static boolean isAreaRoaming() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static boolean isRegistered() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static boolean isRegistering() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static boolean isRoaming() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static void setNetworkSubtype(int value) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static void setNetworkType(int value) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static void setRoaming(boolean enabled) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}
}
