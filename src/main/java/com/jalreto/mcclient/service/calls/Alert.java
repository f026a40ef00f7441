package com.jalreto.mcclient.service.calls;

import org.w3c.dom.Node;

public class Alert {

	public Alert(Node node) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
