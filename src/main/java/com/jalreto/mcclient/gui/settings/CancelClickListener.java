/*
 * Cancel button of the factory-reset dialog: it logs the press at debug level and dismisses the
 * dialog it was clicked in, resetting nothing.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;

/**
 * Cancel of the factory reset: the dialog closes and nothing is reset.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

	final FactoryResetDialog dialog;

	public CancelClickListener(FactoryResetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface resetDialog, int which) {
		CommonUtils.log("FactoryReset", "Cancel key pressed", LogLevel.DEBUG);
		resetDialog.dismiss();
	}
}
