/*
 * SIP request listener for GSM line state NOTIFY messages. It re-arms the notifier's refresh timer
 * when a response arrives and logs timeouts, sends and send failures.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.sip.SipRequestListener;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;

public final class GsmLineStateResponseListener extends SipRequestListener {

	private final static String TAG = "GsmLineStateResponseListener";
	
	// Expiry in seconds
	private int expires = GsmLineStateNotifier.NOTIFY_EXPIRY_SECONDS; 
	
	public GsmLineStateResponseListener() {
		super("NOTIFY");
	}

	void clearSentFlag() {
		sent = false;
	}

	public final int getExpires() {
		return this.expires;
	}
	
	protected final void setExpires(int expiry) {
		this.expires = expiry;
	}
	
	@Override
	public final void onResponse(b response) {
		// The refresh is scheduled before the superclass handles the response.
		if(this.expires > 0)
			GsmLineStateNotifier.scheduleNotify(this.expires);
		super.onResponse(response);
	}

	@Override
	public final void onTimeout(aa timeout) {
		AppLog.warn(TAG, "------timeout------");
		super.onTimeout(timeout);
	}

	@Override
	public final void onSent() {
		super.onSent();
		AppLog.debug(TAG, "Message sent OK");
	}
	
	@Override
	public final void onSendFailed(int statusCode) {
		AppLog.error(TAG, "Failed to send NOTIFY, SIP status code: " + statusCode);
	}
}
