/*
 * Builds every notification through one private post helper keyed by id, so posting again under an
 * id replaces the earlier one. The registration status and the shown flag are static, so every
 * instance, including short-lived ones made elsewhere, shares the same state, and setStatus
 * reposts only while the status is shown. The constructor creates the low-importance mcclient
 * channel on Android O and later, which post and InCallNotifier build on.
 */
package com.jalreto.mcclient.service.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.callhistory.CallHistory;

/**
 * Posts and cancels the client's notifications: the registration status, messages, missed calls
 * and the settings that a job needs and that are missing.
 */
public final class StatusNotifier {

	public static final int STATUS_ID = 1;

	public static final int MESSAGE_ID = 2;

	/** The missed-call notification, cancelled when the call history is shown. */
	public static final int MISSED_CALLS_ID = 10;

	/** Registration states for setStatus. */
	public static final int STATUS_UNREGISTERED = 0;
	public static final int STATUS_REGISTERING = 1;
	public static final int STATUS_REGISTERED = 2;
	public static final int STATUS_FAILED = 3;

	private static final String CHANNEL = "mcclient";

	/**
	 * Indexed by the STATUS_ constants, so they must stay 0 to 3 and in this order; any other
	 * value throws ArrayIndexOutOfBoundsException in show and in getStatusText.
	 */
	private static final int[] STATUS_TEXTS = { R.string.status_unregistered, R.string.status_registering,
			R.string.status_registered, R.string.status_failed };

	/**
	 * Static, so the last status set through any instance is the one the next show posts.
	 */
	private static int status = STATUS_UNREGISTERED;

	/**
	 * Whether the status notification is up; setStatus reposts only while this is true.
	 */
	private static boolean shown = false;

	private final Context context;

	private final NotificationManager manager;

	public StatusNotifier(Context context) {
		// Only the application context is kept, so a notifier never holds on to the activity it
		// was built from.
		this.context = context.getApplicationContext();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does not duplicate it, so each new notifier
			// can run this again.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * Only the status is posted as ongoing; every notification uses the call icon and the app name
	 * as its title.
	 */
	private void post(int id, String text, boolean ongoing) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL)
				: new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.sym_action_call).setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setOngoing(ongoing);
		manager.notify(id, builder.build());
	}

	/** Shows the registration status. */
	public void show() {
		shown = true;
		post(STATUS_ID, context.getString(STATUS_TEXTS[status]), true);
	}

	public void hide() {
		shown = false;
		manager.cancel(STATUS_ID);
	}

	/** Sets the registration status (STATUS_*) and updates it when shown. */
	public void setStatus(int newStatus) {
		status = newStatus;
		if (shown) {
			show();
		}
	}

	/** The text of the registration status. */
	public static int getStatusText() {
		// Static and reads the shared status, so it needs no instance; it returns a string
		// resource id, not the text itself.
		return STATUS_TEXTS[status];
	}

	/** Tells that the setting with the given label must be entered; id is the notification's. */
	public void showSettingRequired(String label, int id) {
		// The caller chooses the id, so each missing setting can have its own notification and can
		// be removed alone through cancel.
		post(id, context.getString(R.string.setting_required, label), false);
	}

	public void showMessage(String message) {
		post(MESSAGE_ID, message, false);
	}

	/** Tells of the missed calls not yet seen in the call history, and of the last caller. */
	public void showMissedCalls() {
		CallHistory history = CallHistory.getInstance(context);
		// Reads the count of new missed calls and the last caller's label from the CallHistory
		// singleton at posting time, so calls added before this point are included.
		post(MISSED_CALLS_ID, context.getString(R.string.missed_calls, history.getNewMissedCount(),
				history.getLastMissedCallLabel()), false);
	}

	public void cancel(int id) {
		manager.cancel(id);
	}
}
