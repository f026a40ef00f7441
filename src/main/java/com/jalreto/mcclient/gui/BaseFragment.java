package com.jalreto.mcclient.gui;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment {

	public BaseFragment() {

	}

	public boolean isShown() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void onShown() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
