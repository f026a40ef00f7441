/*
 * A SipRequestListener bound to the INFO method with no overrides, so it reacts to its request
 * exactly as the base listener does.
 */
package com.jalreto.mcclient.sip;

/**
 * Follows the INFO that carries the queued DTMF digits.
 */
public final class DtmfBundleListener extends SipRequestListener {

	public DtmfBundleListener() {
		super("INFO");
	}
}
