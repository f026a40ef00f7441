package com.jalreto.stack.a.a.a.a;

import javax.sip.message.Response;

/**
 * Stand-in for the SIP response type of the SIP stack that the client was built on; that stack
 * is not to be had. It wraps a response of JAIN-SIP, which does the protocol work.
 */
public class b {

	private final Response response;

	public b(Response response) {
		this.response = response;
	}

	public Response getResponse() {
		return response;
	}

	public int getStatusCode() {
		return response.getStatusCode();
	}
}
