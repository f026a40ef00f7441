/*
 * Passes every broadcast it receives to SDCardHandler.onStorageStateChanged without looking at the
 * intent's action.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDCardReceiver extends BroadcastReceiver {

	public SDCardReceiver() {
		super();
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		SDCardHandler.onStorageStateChanged();
	}

}
