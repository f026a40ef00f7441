/*
 * Sends a notify for the number on its own thread, then blocks until a response arrives and starts
 * or rejects the call based on the result. The number is stripped and mapped with
 * DTMF_MAPPING_SIP, then posted to the service handler as message 36, together with a new
 * ResponseListener and the ecn flag.
 */
package com.jalreto.mcclient.service;

import android.os.Message;

import com.jalreto.mcclient.sip.ResponseListener;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;
import com.jalreto.util.NumberFormatter;

final class FdialNotifyThread extends Thread {

	final SipService service;

	final String number;
	final boolean ecn;

	FdialNotifyThread(SipService service, String number, boolean ecn) {
		this.service = service;

		this.number = number;
		this.ecn = ecn;
	}

	@Override
	public void run() {
		try {
			ResponseListener rl = new ResponseListener();
			NumberFormatter numberFormatter = CommonUtils.getNumberFormatter();
			String fdialNumberToSend = numberFormatter.applyMapping(numberFormatter.stripNumber(number), "DTMF_MAPPING_SIP");
			CommonUtils.log("SipService", "Trying to send FDIAL NOTIFY with number: " + fdialNumberToSend,
					LogLevel.DEBUG);

			// Send the SIP message
			final Object[] sipMessageData = new Object[] { fdialNumberToSend, rl, Boolean.valueOf(ecn) };
			final Message message = service.messageHandler.obtainMessage();
			message.what = 36;
			message.obj = sipMessageData;
			service.messageHandler.sendMessage(message);

			// This wait is needed because the handler processes the message after sendMessage
			// returns, so rl can only be read once this call returns.
			ResponseListener.waitForResponse();

			// see if the SIP notify worked fine
			if (rl.isResponseOk()) {
				CallTrace.log("Server response is OK.");
				SipService.startFdialCall(service, ecn);

			} else {
				CallTrace.log("Server response is not OK.");
				SipService.onFdialRejected(service, ecn);
			}
		} catch (Exception ex) {
			CommonUtils.logError("SipService", "Exception occurred while trying to send enterprise call notify: ",
					ex);
		}
	}
}
