package com.jalreto.mcclient.gui;

import android.app.Activity;

public class MCClient extends Activity {

	public static String LOG_PREFIX;

	public static boolean featurePending;

	public static String productName;

	public static MCClient getInstance() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
