package com.jalreto.stack.gov.nist.siplite;

import javax.sip.TimeoutEvent;

/**
 * Stand-in for the timeout event type of the SIP stack that the client was built on; that stack
 * is not to be had. It wraps a timeout event of JAIN-SIP.
 */
public class aa {

	private final TimeoutEvent event;

	public aa(TimeoutEvent event) {
		this.event = event;
	}

	public TimeoutEvent getEvent() {
		return event;
	}
}
