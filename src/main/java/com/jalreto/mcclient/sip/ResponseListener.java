package com.jalreto.mcclient.sip;

public class ResponseListener {

	public ResponseListener() {

	}

	public boolean isResponseOk() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public static void waitForResponse() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}
}
