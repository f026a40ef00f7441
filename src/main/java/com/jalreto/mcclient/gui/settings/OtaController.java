package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.os.Handler;

public class OtaController {

	public Context context;

	public Object dialogListener;

	public OtaMessageListener messageListener;

	public Handler otaHandler;
}
