/*
 * Clears SipService.featureInProgress when the SIM switch question is cancelled; nothing else
 * changes.
 */
package com.jalreto.mcclient.service;

import android.content.DialogInterface;

/**
 * Cancel of the SIM switch question: nothing is switched and the feature is done.
 */
public class SimSwitchCancelListener implements DialogInterface.OnClickListener {

	public SimSwitchCancelListener(ServiceMessageHandler serviceMessageHandler) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SipService.featureInProgress = false;
	}
}
