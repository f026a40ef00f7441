/*
 * Handles the cancel button of the activation dialog. It first hides the dialog's shared
 * AlertDialog, then chooses the next step from the dialog's current state. While a key is being
 * entered, cancel steps back to the prompt that came before it, with LICENSE_EXPIRED leading to
 * EXIPIRED_TRAIL, or proceeds without activation when the previous state was KEY_INPUT_STARTED.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

import com.jalreto.util.CommonUtils;
import com.jalreto.mcclient.service.AppLog;

/**
 * Click Listener for the cancel button of the activation dialog.
 *
 */
final class ActivationCancelListener implements DialogInterface.OnClickListener {

	final ActivationDialog activation;
	
	ActivationCancelListener(ActivationDialog activation) {
		this.activation = activation;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activation.alertDialog.hide();
		switch (activation.state) {
			case ACTIVATE_NOW_OR_LATER:
				activation.proceedToFirstRun();
				break;

			case EXIPIRED_TRAIL:
				if (CommonUtils.isFullVersion()) {
					activation.proceedWithoutActivation();
				}
				else {
					activation.proceedToFirstRun();
				}
				break;
				
			case ENTERING_ACTIVATION_KEY:
				
				switch (activation.previousState) {
					case ACTIVATE_NOW_OR_LATER:
						activation.setState(ActivationState.ACTIVATE_NOW_OR_LATER);
						break;
					case LICENSE_EXPIRED:
						activation.setState(ActivationState.EXIPIRED_TRAIL);
						break;
					case KEY_INPUT_STARTED:
						activation.proceedWithoutActivation();
						break;
					// Any other previous state leaves the dialog hidden with no new state set.
					default:
				}
				
				break;
			
			default:
				AppLog.logWarning("ActivationDialog", "Wrong state: " +
						activation.state.toString() + " and cancel button pressed");
		}
	}
	
}
