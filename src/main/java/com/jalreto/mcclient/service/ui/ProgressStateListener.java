/*
 * Listens for call events on behalf of FmcProgressDialog and ignores everything except state
 * changes. On states 7, 8 or 9 it schedules a DismissRunnable for 3.5 seconds later. If scheduling
 * throws, it dismisses the dialog and finishes the activity at once.
 */
package com.jalreto.mcclient.service.ui;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.CallListenerAdapter;
import com.jalreto.mcclient.service.TaskScheduler;
import com.jalreto.mcclient.service.calls.CallInfo;
import com.jalreto.util.CommonUtils;

final class ProgressStateListener extends CallListenerAdapter {

	final FmcProgressDialog owner;

	ProgressStateListener(FmcProgressDialog progressDialog) {
		super();
		owner = progressDialog;
	}

	@Override
	public final void onCallInfo(CallInfo ci) {
	}

	@Override
	public final void onFlag(boolean f) {
	}

	@Override
	public final void onMessage(String msg) {
	}

	@Override
	public final void onServiceConnected() {
	}

	@Override
	public final void onStateChange(int state, String sid) {
		AppLog.info("FmcProgressDialog","New state: " + state);
		// Close the progress dialog shortly after one of the final states
		if (state == 8 || state == 7 || state == 9) {
			try {
				// Each qualifying state schedules its own runnable and none is cancelled, so
				// several final states in a row lead to several dismiss attempts.
				new TaskScheduler().schedule(new DismissRunnable(this), 3500L);
			} catch (Exception e) {
				CommonUtils.logException("FmcProgressDialog", e);
				if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
				owner.finish();
			}
		}
	}

	@Override
	public final void onUpdate() {
	}

}
