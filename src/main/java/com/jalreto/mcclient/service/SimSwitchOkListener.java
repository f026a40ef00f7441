/*
 * On OK, starts a CallThrough to the service's SIM switch number from the main activity. It then
 * records the SIM now in the phone through onSimSwitchStarted and clears featureInProgress.
 */
package com.jalreto.mcclient.service;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.CallThrough;
import com.jalreto.mcclient.gui.MCClient;

/**
 * OK of the SIM switch question: the SIM is switched by a call to the SIM switch number.
 */
public class SimSwitchOkListener implements DialogInterface.OnClickListener {

	final ServiceMessageHandler handler;

	public SimSwitchOkListener(ServiceMessageHandler serviceMessageHandler) {
		this.handler = serviceMessageHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new CallThrough(MCClient.getInstance(), handler.service.getSimSwitchNumber()).execute();
		// Records the serial of the SIM now in the phone under the "sim" setting as soon as the
		// call is started, not when it completes.
		SipService.onSimSwitchStarted(handler.service);
		SipService.featureInProgress = false;
	}
}
