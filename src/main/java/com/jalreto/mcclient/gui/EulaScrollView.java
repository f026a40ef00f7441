package com.jalreto.mcclient.gui;

import android.content.Context;
import android.widget.ScrollView;

public class EulaScrollView extends ScrollView {

	public EulaScrollView(Context context) {
		super(context);
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void setBottomListener(EulaDialog eulaDialog) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
