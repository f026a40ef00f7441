/*
 * Routes Back through FactoryResetDialog's own negative listener, so Back and Cancel share one
 * code path.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the factory reset dialog counts as Cancel; other keys go on as usual.
 */
public class ResetKeyListener implements DialogInterface.OnKeyListener {

	final FactoryResetDialog dialog;

	public ResetKeyListener(FactoryResetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface resetDialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Back is consumed on both key down and key up but acts only on up, so one press cancels
		// once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.negativeListener.onClick(resetDialog, DialogInterface.BUTTON_NEGATIVE);
		}
		return true;
	}
}
