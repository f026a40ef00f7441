/*
 * Implements HoldListener by forwarding hold requests to the SipService singleton's holdCall or
 * resumeCall, always with the argument 17.
 */
package com.jalreto.mcclient.service.ui;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.HoldListener;

public final class HoldController implements HoldListener {

	public static void resumeCall() {
		SipService.getInstance().resumeCall(17);
	}

	@Override
	public final void setHold(boolean b) {
		if (b) {
			SipService.getInstance().holdCall(17);
		} else {
			resumeCall();
		}
	}

}
