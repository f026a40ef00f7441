/*
 * Has no screen of its own. It hands the launching intent to FmcCallBroadcastReceiver before it
 * starts MCClient, so the call is held by the time the client comes up. Then it finishes at once.
 */
package com.jalreto.mcclient.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalreto.mcclient.gui.MCClient;

/**
 * Takes the FMC call intents (action com.jalreto.fmc.action.FMCCALL, fmccall://<number>,
 * http://www.fmccall.com/<number>): the call waits in FmcCallBroadcastReceiver until the service,
 * started by the client, can place it.
 */
public class FmcCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmcCallBroadcastReceiver.launchCall(getIntent());
		startActivity(new Intent(this, MCClient.class));
		finish();
	}
}
