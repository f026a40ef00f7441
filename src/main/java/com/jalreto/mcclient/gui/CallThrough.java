/*
 * Places a call-through: the Android dialer is asked to call the configured call-through number
 * and then, after a pause, the given number in its dial-suffix form.
 */
package com.jalreto.mcclient.gui;

import android.content.Intent;
import android.net.Uri;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.service.BackupDialerHandler;
import com.jalreto.mcclient.service.DialerHandler;

/**
 * A GSM call through the PBX: the call-through number is called and the number is dialed after
 * a pause.
 */
public class CallThrough {

	private final MCClient client;

	private final String number;

	public CallThrough(MCClient client, String number) {
		this.client = client;
		this.number = number;
	}

	public void execute() {
		// In a tel: URI the comma is the dialer's pause, so for a call-through number C and a
		// suffix S the URI is "tel:C,S"; only C is URI-encoded here.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(AppConfig.getCallThroughNumber())
				+ "," + AppConfig.formatDialSuffix(number)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Both handlers have handling disabled before startActivity, so it is already off when the
		// outgoing call begins.
		DialerHandler.disableHandling();
		BackupDialerHandler.disableHandling();
		client.startActivity(intent);
	}
}
