/*
 * Posts and cancels a single ongoing notification under the fixed id 3, using the app context.
 * show builds it, on the mcclient channel from Android O on. showCall picks the text by mode and
 * hands it to show. hide cancels the same id, so each show replaces the previous notification
 * rather than adding a second one.
 */
package com.jalreto.mcclient.service.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;

/**
 * The ongoing notification of a SIP call: whom it calls and, when roaming, that the call goes
 * through the office. It goes when the call ends.
 */
public class InCallNotifier {

	public static final int NOTIFICATION_ID = 3;

	public static void show(String text) {
		Context context = CommonUtils.getAppContext();
		// From Android O a builder needs a channel id, and the mcclient channel is the one that
		// StatusNotifier's constructor creates, so a StatusNotifier must have been built first.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "mcclient")
				: new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.sym_action_call).setContentTitle(context.getString(R.string.incall_title))
				.setContentText(text).setOngoing(true);
		manager(context).notify(NOTIFICATION_ID, builder.build());
	}

	/** The call to the number while roaming (mode 0) or in a roaming area (mode 1). */
	public static void showCall(String number, String name, int mode) {
		// Any mode other than 0 takes the area-roaming text; the name fills the string's format
		// argument.
		show(CommonUtils.getAppContext().getString(mode == 0 ? R.string.incall_roaming : R.string.incall_area_roaming, name));
	}

	public static void hide() {
		manager(CommonUtils.getAppContext()).cancel(NOTIFICATION_ID);
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
