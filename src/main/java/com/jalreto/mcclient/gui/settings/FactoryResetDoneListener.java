package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

public class FactoryResetDoneListener implements DialogInterface.OnClickListener {

	public FactoryResetDoneListener(FactoryResetConfirmListener factoryResetConfirmListener) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}

	@Override
	public void onClick(DialogInterface dialog, int value) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
