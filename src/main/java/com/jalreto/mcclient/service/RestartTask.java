/*
 * Timer task that, when it fires, reports callback status 2 for the handler's service.
 */
package com.jalreto.mcclient.service;

import java.util.TimerTask;

final class RestartTask extends TimerTask {

	final ServiceMessageHandler handler;

	RestartTask(ServiceMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		SipService.sendCallbackStatus(handler.service, 2);
	}
}
