package com.jalreto.mcclient.service;

public class AcceptCallThread extends Thread {

	public AcceptCallThread(ServiceMessageHandler serviceMessageHandler) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
