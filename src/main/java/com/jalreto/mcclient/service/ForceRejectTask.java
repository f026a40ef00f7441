/*
 * Timer task that rejects the current call through SipService.rejectCall, but only if the static
 * forceRejectPending flag is still set when it fires.
 */
package com.jalreto.mcclient.service;

import com.jalreto.util.CommonUtils;

import java.util.TimerTask;

final class ForceRejectTask extends TimerTask {

	final SipService service;

	ForceRejectTask(SipService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			if (SipService.forceRejectPending) {
				AppLog.info("SipService", "going to force reject the call...... ");
				service.rejectCall();
			}
		} catch (Exception ex) {
			CommonUtils.logException("SipService", ex);
		}
	}
}
