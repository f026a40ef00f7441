/*
 * Records the outcome of one SIP request through callbacks that the SIP code calls: onSent marks
 * it as sent, onResponse and onSendFailed store a status code, and onTimeout only logs. Subclasses
 * override these hooks and read the outcome through getStatusCode.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;

/**
 * Follows one request that SipManager sends: onSent once it left, then onResponse for a final
 * 2xx answer, onSendFailed with the status of an error answer (-1 when it could not be sent), or
 * onTimeout.
 */
public class SipRequestListener {

	private static final String TAG = "SipRequestListener";

	protected final String method;

	/** Set once the request has left; subclasses clear it before they reuse the listener. */
	protected boolean sent;

	/** The status of the final answer; 0 while none came. */
	protected volatile int statusCode;

	public SipRequestListener(String method) {
		this.method = method;
	}

	public void onSent() {
		sent = true;
		AppLog.debug(TAG, method + " sent");
	}

	public void onResponse(b response) {
		statusCode = response.getStatusCode();
		AppLog.debug(TAG, method + " answered " + statusCode);
	}

	public void onSendFailed(int status) {
		statusCode = status;
		AppLog.warn(TAG, method + " failed: " + status);
	}

	/**
	 * The status code is left untouched, so after a timeout getStatusCode still gives 0 unless an
	 * earlier callback set it.
	 */
	public void onTimeout(aa timeout) {
		AppLog.warn(TAG, method + " timed out");
	}

	public int getStatusCode() {
		return statusCode;
	}
}
