package com.jalreto.mcclient.gui;

import com.jalreto.mcclient.service.CallListener;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.ui.FmcProgressDialog;

public class ActivationManager {

	public ActivationManager(FmcProgressDialog fmcProgressDialog, CallListener callListener, FmcProgressDialog fmcProgressDialog2) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public LicenseManager getActivator() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public static ActivationManager getInstance() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public ISipService getService() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public boolean isActivationNeeded() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void unbind() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
