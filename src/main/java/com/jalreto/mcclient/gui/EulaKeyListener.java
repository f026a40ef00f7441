/*
 * Returning true consumes a key, so every key except Home is swallowed, and Back cannot close the
 * EULA dialog.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class EulaKeyListener implements DialogInterface.OnKeyListener {

	final EulaDialog eulaDialog;
	
	EulaKeyListener(EulaDialog eulaDialog) {
		this.eulaDialog = eulaDialog;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consume all keys except the Home key
		return keyCode != KeyEvent.KEYCODE_HOME;
	}
	
}
