package com.jalreto.mcclient.sip;

import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;

public class SipRequestListener {

	public boolean sent;

	public SipRequestListener(String text) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void onResponse(b param) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void onSendFailed(int value) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void onSent() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}

	public void onTimeout(aa param) {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}
}
