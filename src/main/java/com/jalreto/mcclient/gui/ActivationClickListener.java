/*
 * Advances the activation dialog when its positive button is pressed. It hides the shared
 * AlertDialog and moves the state forward: a prompt leads to key entry, key entry attempts
 * activation, success proceeds to first run, and failure returns to key entry.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.AppLog;

/**
 * Click Listener which is called when triggering the activation, to proceed to the next state
 */
final class ActivationClickListener implements DialogInterface.OnClickListener {

	final ActivationDialog activation;
	
	ActivationClickListener(ActivationDialog activation) {
		this.activation = activation;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activation.alertDialog.hide();
		switch (activation.state) {
			case EXIPIRED_TRAIL:
			case ACTIVATE_NOW_OR_LATER:
				activation.setState(ActivationState.ENTERING_ACTIVATION_KEY);
				break;
			case ENTERING_ACTIVATION_KEY:
				try {
					activation.activationKey = activation.keyInput.getText().toString();
					// A missing LicenseManager instance counts as failure, and an exception from
					// reading the key or from activating is logged and also ends in
					// ACTIVATION_FAILED.
					boolean success = LicenseManager.getInstance() != null ? LicenseManager.getInstance().activate(activation.activationKey) : false;
					activation.setState(success ? ActivationState.ACTIVATION_SUCCESS : ActivationState.ACTIVATION_FAILED);
				} catch (Exception e) {
					AppLog.logException(e);
					activation.setState(ActivationState.ACTIVATION_FAILED);
				}
				break;
			case ACTIVATION_SUCCESS:
				activation.proceedToFirstRun();
				break;
			case ACTIVATION_FAILED:
				activation.setState(ActivationState.ENTERING_ACTIVATION_KEY);
				break;
			
			default:
		}
	}
	
}
