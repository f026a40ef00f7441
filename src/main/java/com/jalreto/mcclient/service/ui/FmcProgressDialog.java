/*
 * Shows a non-cancellable spinner titled by the EXTRA_TEXT intent extra and closes itself once the
 * call state ends. onCreate binds an ActivationManager that feeds service events to a
 * ProgressStateListener. On a final state, that listener schedules a DismissRunnable, which
 * dismisses the dialog and finishes the activity. onCallEnded reuses the same path by injecting
 * state 8 when the service reports it is not connected. onDestroy dismisses the dialog and unbinds
 * the controller.
 */
package com.jalreto.mcclient.service.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.RemoteException;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.gui.ActivationManager;
import com.jalreto.mcclient.gui.ResultHandler;
import com.jalreto.mcclient.service.CallListener;
import com.jalreto.util.CommonUtils;

public class FmcProgressDialog extends Activity implements ResultHandler {

	private static final String TAG = "FmcProgressDialog";
	public static final String EXTRA_TEXT = "com.jalreto.mcclient.service.ui.FmcProgressDialog.EXTRA_TEXT";

	protected final CallListener listener = new ProgressStateListener(this);

	protected ActivationManager controller;

	ProgressDialog progressDialog;

	private String text;

	@Override
	public final void onCallEnded() {
		try {
			// controller is set in onCreate, so this relies on being called after it.
			if(!controller.getService().isConnectedState()) {
				listener.onStateChange(8, "");
			}
		} catch (RemoteException e) {
			CommonUtils.logException(TAG, e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new ActivationManager(this, listener, this);
	}
	
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		try {
			controller.unbind();
		} catch (Exception e) {
			CommonUtils.logException(TAG, e);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		text = getIntent().getExtras().getString(EXTRA_TEXT);
		// true makes it indeterminate; false stops the user from cancelling it. A restart keeps
		// the dialog already shown.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, text, getString(R.string.please_wait), true, false);
		}
	}

}
