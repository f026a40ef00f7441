/*
 * Reads and writes the FmcAlertDialog fields directly. While its dialog is on screen, only the
 * message text is replaced. Otherwise the builder is configured and a new dialog is shown and
 * stored, so repeated posts keep updating one dialog.
 */
package com.jalreto.mcclient.service.ui;

import com.jalreto.util.CommonUtils;

/**
 * Runs on the main looper: shows the alert with all messages collected so far, in the dialog
 * already showing or in a new one.
 */
final class ShowDialogRunnable implements Runnable {

	final FmcAlertDialog alert;

	ShowDialogRunnable(FmcAlertDialog alert) {
		this.alert = alert;
	}

	@Override
	public final void run() {
		try {
			if (alert.dialog != null && alert.dialog.isShowing()) {
				alert.dialog.setMessage(alert.message);
			} else {
				alert.configureDialog();
				alert.dialog = alert.dialogBuilder.show();
			}
		} catch (Exception e) {
			CommonUtils.logException("FmcAlertDialog", e);
		}
	}
}
