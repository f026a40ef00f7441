package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.presence.PresenceState;
import com.jalreto.mcclient.service.GsmLineStateResponseListener;

public class SipManager {

	public void sendCallThroughMessage(String text, SipAccount sipAccount, ResponseListener responseListener) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void sendDtmfBundle(SipAccount sipAccount, DtmfBundleListener dtmfBundleListener) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void sendDtmfSequence(String text, SipAccount sipAccount, SipRequestListener sipRequestListener) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void unregister(SipAccount sipAccount) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static SipManager getInstance() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	/**
	 * Sends a SUBSCRIBE for the presence of the address (user@domain) with this expiry in seconds;
	 * each NOTIFY it brings goes to PresenceManager.onNotify.
	 */
	public void subscribePresence(String address, int expires) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void sendGsmLineState(Object object, GsmLineStateResponseListener gsmLineStateResponseListener, String text) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void terminate() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	/** Publishes the presence state that the user chose (IM settings). */
	public void publishPresence(PresenceState state) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}
}
