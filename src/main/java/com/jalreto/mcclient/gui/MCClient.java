/*
 * Runs the client's start-up in order: EULA, then the activation check, then the SIP service and
 * the main screen. The activity keeps itself in a static field so that other classes can reach the
 * running launcher.
 */
package com.jalreto.mcclient.gui;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;

/**
 * The launcher activity. It installs the crash reporter, shows the EULA until it is approved,
 * asks for the activation when the build needs one, then starts the SIP service and opens the
 * main screen. It stays below the main screen as the context of the client's dialogs.
 */
public class MCClient extends SherlockFragmentActivity implements EulaListener {

	private static final String TAG = "MCClient";

	public static final String LOG_PREFIX = "MCClient: ";

	/** The product this build is; VersionInfo and the services compare it. */
	public static String productName = "MC Client";

	/** A DTMF feature waits for the number that it is sent with. */
	public static boolean featurePending = false;

	private static MCClient instance;

	/** The launcher has started the client: a later activation dialog leaves it running. */
	private boolean clientStarted;

	public static MCClient getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any dialog is shown, so getInstance returns this launcher while they run.
		instance = this;
		// The default handler is process-wide: every thread without its own handler now reports
		// uncaught exceptions to CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
		// When show returns false, no dialog is shown and the EULA step counts as passed;
		// otherwise this activity was handed to the dialog as its EulaListener.
		if (!new EulaDialog(this, this).show()) {
			onEulaAccepted();
		}
	}

	@Override
	protected void onDestroy() {
		// A newer launcher may already have replaced the static field, so only this instance's own
		// reference is cleared.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onEulaAccepted() {
		if (ActivationManager.getInstance().isActivationNeeded()) {
			// startClient is not called on this path; the dialog is built with this activity and
			// ACTIVATE_NOW_OR_LATER.
			new ActivationDialog(this, ActivationState.ACTIVATE_NOW_OR_LATER);
		} else {
			startClient();
		}
	}

	@Override
	public void onEulaDeclined() {
		AppLog.info(TAG, "EULA declined");
		finish();
	}

	/**
	 * Starts the SIP service and opens the main screen, once per launch.
	 */
	final void startClient() {
		// The flag belongs to this activity instance, so a second call on the same launcher, for
		// example after a later activation, does nothing.
		if (clientStarted) {
			return;
		}
		clientStarted = true;
		AppLog.info(TAG, "starting the client");
		startService(new Intent(this, SipService.class));
		startActivity(new Intent(this, DialtactsActivity.class));
	}
}
