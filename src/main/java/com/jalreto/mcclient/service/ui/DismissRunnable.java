/*
 * Closes the progress activity: run dismisses its dialog if it is showing, then finishes the
 * activity, logging any failure rather than throwing it.
 */
package com.jalreto.mcclient.service.ui;

import com.jalreto.util.CommonUtils;

final class DismissRunnable implements Runnable {

	/**
	 * The listener that scheduled this runnable; its owner is the activity.
	 */
	final ProgressStateListener owner;
	
	DismissRunnable(ProgressStateListener progressStateListener) {
		owner = progressStateListener;
	}
	
	@Override
	public final void run() {
		try {
			if (owner.owner.progressDialog != null && owner.owner.progressDialog.isShowing()) {
				owner.owner.progressDialog.dismiss();
			}
			owner.owner.finish();
		} catch (Exception e) {
			CommonUtils.logException("FmcProgressDialog", e);
		}
	}

}
