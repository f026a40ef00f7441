/*
 * Logs a roaming change and hands the reminder update to the main thread, where
 * RoamingReminderHelper gets the app context from CommonUtils.
 */
package com.jalreto.util;

import android.os.Handler;
import android.os.Looper;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.RoamingReminderHelper;

/**
 * Reacts to a change of the mobile roaming state.
 */
public final class RoamingUtil {

	private RoamingUtil() {
	}

	/**
	 * Updates the roaming reminder once the change is passed on: the update is posted to the main
	 * looper, so it reads the state that RoamingStateManager holds after the receiver returns.
	 */
	public static void setRoaming(final boolean roaming) {
		AppLog.info("RoamingUtil", "roaming: " + roaming);
		// The roaming argument is only logged, because the posted task reads the state itself. A
		// new Handler is made on every call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RoamingReminderHelper.updateRoamingReminder(CommonUtils.getAppContext());
			}
		});
	}
}
