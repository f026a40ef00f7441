/*
 * Declines the EULA by dismissing the dialog and calling onEulaDeclined. Unlike approval, it
 * writes no shown flag, so show() displays the EULA again next time.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnClickListener {

	final EulaDialog eulaDialog;
	
	EulaCancelListener(EulaDialog eulaDialog) {
		this.eulaDialog = eulaDialog;
	}
	
	@Override
	public final void onClick (DialogInterface dialog, int which) {

		// Dismiss dialog
		dialog.dismiss();	
		// Notify that the EULA was declined
		eulaDialog.listener.onEulaDeclined();
	}
	
}
