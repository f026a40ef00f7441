package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.os.Handler;

public class OtaController {

	public Context context;

	public Object dialogListener;

	public OtaMessageListener messageListener;

	public Handler otaHandler;

	public OtaController(Context context) {
		this.context = context;
	}

	/** Downloads the provisioning of the client; the settings screen's provisioning entry calls it. */
	public void start() {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
