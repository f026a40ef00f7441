/*
 * Shows the HttpResult of a SIM change request as an alert once it arrives as message.obj. The
 * handler is bound to the main looper, so the result may be posted from any thread and is still
 * shown on the UI thread.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;

/**
 * Shows the result of a SIM change request (an HttpResult) in the client's alert.
 */
public class ResultHandler extends Handler {

	public ResultHandler(SimTravelling simTravelling) {
		// Bound to the main looper rather than the constructing thread's, so posting from a worker
		// thread works.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message message) {
		HttpResult response = (HttpResult) message.obj;
		Context context = SipService.getContext();
		if (response.isSuccess()) {
			CommonUtils.showAlert(context.getString(R.string.sim_switch_done));
		} else {
			// The result's message is shown when present, else its status code; for example, a
			// null message with status 500 puts "500" into the text.
			CommonUtils.showAlert(context.getString(R.string.sim_switch_failed,
					response.getMessage() != null ? response.getMessage() : String.valueOf(response.getStatusCode())));
		}
	}
}
