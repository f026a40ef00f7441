package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.widget.EditText;

public class ActivationDialog {

	public String activationKey;

	public AlertDialog alertDialog;

	public EditText keyInput;

	public ActivationState previousState;

	public ActivationState state;

	public void proceedToFirstRun() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void proceedWithoutActivation() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void setState(ActivationState activationState) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
