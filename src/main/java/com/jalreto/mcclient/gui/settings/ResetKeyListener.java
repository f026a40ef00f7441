package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class ResetKeyListener implements DialogInterface.OnKeyListener {

	public ResetKeyListener(FactoryResetDialog factoryResetDialog) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	@Override
	public boolean onKey(DialogInterface dialog, int value, KeyEvent event) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
