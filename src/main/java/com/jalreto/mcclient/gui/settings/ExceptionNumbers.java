package com.jalreto.mcclient.gui.settings;

import android.view.View;
import java.util.List;

public class ExceptionNumbers implements View.OnClickListener {

	public List numberList;

	@Override
	public void onClick(View view) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}
