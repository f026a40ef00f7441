/*
 * A NOTIFY listener whose constructor replaces one static latch, and whose three outcome callbacks
 * count that latch down after the base class has handled the outcome. waitForResponse blocks on
 * whichever latch is current for at most TIMEOUT_MS. The listener must therefore be constructed
 * before the request is sent and before anyone waits.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The answer to the FDial message. The thread that sent it waits in waitForResponse for the
 * answer to the latest listener made, or for a timeout when nothing was sent.
 */
public final class ResponseListener extends SipRequestListener {

	static final long TIMEOUT_MS = 10000;

	private static volatile CountDownLatch answered = new CountDownLatch(1);

	public ResponseListener() {
		super("NOTIFY");
		answered = new CountDownLatch(1);
	}

	public static void waitForResponse() throws InterruptedException {
		answered.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
	}

	public boolean isResponseOk() {
		// Reads the status code that the base listener holds; only a 2xx counts as OK, so 200
		// passes and 486 does not.
		return statusCode >= 200 && statusCode < 300;
	}

	@Override
	public void onResponse(b response) {
		super.onResponse(response);
		answered.countDown();
	}

	@Override
	public void onSendFailed(int status) {
		super.onSendFailed(status);
		answered.countDown();
	}

	@Override
	public void onTimeout(aa timeout) {
		super.onTimeout(timeout);
		answered.countDown();
	}
}
