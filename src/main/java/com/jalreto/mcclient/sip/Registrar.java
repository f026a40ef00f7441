package com.jalreto.mcclient.sip;

public class Registrar {

	public void register() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}
}
