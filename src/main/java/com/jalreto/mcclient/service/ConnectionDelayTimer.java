package com.jalreto.mcclient.service;

public class ConnectionDelayTimer {

	public static ConnectionDelayTimer getInstance() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void start(long value) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}
}
