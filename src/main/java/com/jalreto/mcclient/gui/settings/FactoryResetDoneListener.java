/*
 * OK button of the "reset done" dialog: it dismisses the dialog, stops the SIP service and calls
 * finishAffinity on the launcher.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;

/**
 * OK on "reset done": the client closes, its service and its screens.
 */
public class FactoryResetDoneListener implements DialogInterface.OnClickListener {

	final FactoryResetConfirmListener reset;

	public FactoryResetDoneListener(FactoryResetConfirmListener reset) {
		this.reset = reset;
	}

	@Override
	public void onClick(DialogInterface doneDialog, int which) {
		doneDialog.dismiss();
		MCClient client = MCClient.getInstance();
		// The launcher comes from MCClient.getInstance, so it must still be alive when OK is
		// pressed.
		client.stopService(new Intent(client, SipService.class));
		client.finishAffinity();
	}
}
