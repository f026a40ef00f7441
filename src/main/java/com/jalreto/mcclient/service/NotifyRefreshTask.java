/*
 * Timer task that repeats the GSM line state report for its notifier.
 */
package com.jalreto.mcclient.service;

import com.jalreto.util.CommonUtils;

import java.util.TimerTask;

final class NotifyRefreshTask extends TimerTask {
	
	final GsmLineStateNotifier notifier; 
	
	NotifyRefreshTask(GsmLineStateNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public final void run() {
		try {
			// Passing the current flag makes a notifying instance send 'ongoing'. Catching
			// everything keeps the Timer thread alive.
			this.notifier.setGsmLineState(this.notifier.notifying);
		} catch(Exception e) {
			CommonUtils.logException("GsmLineStateNotifier", "Exception trying to refresh the NOTIFY:", e);
		}
	}
}
