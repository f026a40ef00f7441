package com.jalreto.stack.gov.nist.siplite;

/**
 * Stand-in for the SDP parameters type of the SIP stack that the client was built on; that stack
 * is not to be had.
 */
public class c_2 {

	public Object b() {
		throw new UnsupportedOperationException("SIP signalling: registration, engine restart, network changes, FDial message, DTMF over SIP, GSM line state");
	}
}
