package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

	public CancelClickListener(FactoryResetDialog factoryResetDialog) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	@Override
	public void onClick(DialogInterface dialog, int value) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
