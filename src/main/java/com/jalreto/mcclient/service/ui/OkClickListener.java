/*
 * A click on OK first dismisses the dialog it came from, then empties the owner's message field.
 */
package com.jalreto.mcclient.service.ui;

import android.content.DialogInterface;

/**
 * OK of the alert dialog: closes it and forgets the messages it showed.
 */
final class OkClickListener implements DialogInterface.OnClickListener {

	final FmcAlertDialog alert;

	OkClickListener(FmcAlertDialog alert) {
		this.alert = alert;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		alert.message = "";
	}
}
