/*
 * Process-wide single delay. start cancels any pending wait, then schedules one task on a fresh
 * timer. When that task runs, it posts the empty message 2 to the service's handler, but only if a
 * service exists and its engine has started. stop and start share the object lock, so they never
 * interleave.
 */
package com.jalreto.mcclient.service;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for a new network connection to settle, then registers again on it. A new start
 * replaces the wait that is running.
 */
public final class ConnectionDelayTimer {

	private static final ConnectionDelayTimer instance = new ConnectionDelayTimer();

	private Timer timer;

	private ConnectionDelayTimer() {
	}

	public static ConnectionDelayTimer getInstance() {
		return instance;
	}

	public synchronized void start(long delayMs) {
		// Stopping first keeps at most one wait pending: two quick starts leave only the second
		// delay.
		stop();
		timer = new Timer("ConnectionDelayTimer");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				SipService service = SipService.getInstance();
				// If the service is gone or its engine has stopped by the time the delay ends,
				// nothing is sent.
				if (service != null && service.engineStarted) {
					AppLog.info("ConnectionDelayTimer", "network settled, registering again");
					service.messageHandler.sendEmptyMessage(2);
				}
			}
		}, delayMs);
	}

	/** Drops the wait that is running, when the service stops. */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
