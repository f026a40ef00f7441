/*
 * Calls the service's sipManager.answer() on its own thread named AcceptCall; the service is taken
 * from the handler at construction, and any exception is logged under the tag SipService.
 */
package com.jalreto.mcclient.service;

import com.jalreto.util.CommonUtils;

/**
 * Answers the ringing SIP call away from the main thread: 200 with the SDP answer, then RTP.
 */
public class AcceptCallThread extends Thread {

	private final SipService service;

	public AcceptCallThread(ServiceMessageHandler serviceMessageHandler) {
		super("AcceptCall");
		service = serviceMessageHandler.service;
	}

	@Override
	public void run() {
		try {
			service.sipManager.answer();
		} catch (Exception e) {
			CommonUtils.logException("SipService", "the call was not answered", e);
		}
	}
}
