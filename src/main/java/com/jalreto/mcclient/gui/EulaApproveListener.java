package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaApproveListener implements DialogInterface.OnClickListener {

	final EulaDialog eulaDialog;
	final SharedPreferences prefs;
	
	EulaApproveListener(EulaDialog eulaDialog, SharedPreferences prefs) {
		this.eulaDialog = eulaDialog;
		this.prefs = prefs;
	}
	
	/**
	 * The key literal must match EulaDialog.SHOWN_KEY.
	 */
	@Override
	public final void onClick (DialogInterface dialog, int which) {
		// Get preferences editor
		SharedPreferences.Editor editor = prefs.edit();
		// Update eula shown flag in prefs
		editor.putBoolean("com.jalreto.mcclient.eula_already_shown", true);
		// commit() writes synchronously, so the flag is persisted before onEulaAccepted() runs.
		editor.commit();
		// Dismiss dialog
		dialog.dismiss();	
		// Notify that the EULA was accepted
		eulaDialog.listener.onEulaAccepted();
	}
	
}
