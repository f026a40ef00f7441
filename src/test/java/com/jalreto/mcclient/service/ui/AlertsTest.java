/*
 * Checks the user-facing alerts: CommonUtils.showAlert, which gathers alerts into one dialog, and
 * StatusNotifier, which posts, updates and cancels notifications.
 */
package com.jalreto.mcclient.service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class AlertsTest {

	@Test
	public void severalAlertsMakeOneDialogAndOkClearsIt() {
		CommonUtils.showAlert("No call-through number");
		CommonUtils.showAlert("No ECN number");
		// A repeated text appears once. Distinct texts are joined by a blank line in the order
		// first shown.
		CommonUtils.showAlert("No call-through number");
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No call-through number\n\nNo ECN number", shadowOf(dialog).getMessage().toString());

		// The negative button clears the gathered alerts, so the next alert opens with only its
		// own text.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CommonUtils.showAlert("Later");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Later", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void statusNotifierPostsUpdatesAndCancels() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusNotifier notifier = new StatusNotifier(app);

		notifier.show();
		notifier.setStatus(StatusNotifier.STATUS_REGISTERED);
		assertEquals("Registered",
				shadowOf(shadowOf(manager).getNotification(StatusNotifier.STATUS_ID)).getContentText());
		// The setting-required notification goes under the id passed, 4, separate from STATUS_ID.
		notifier.showSettingRequired("Call-through number", 4);
		assertEquals("Please set: Call-through number", shadowOf(shadowOf(manager).getNotification(4)).getContentText());

		// hide removes the status notification, and cancel(4) the setting one.
		notifier.hide();
		notifier.cancel(4);
		assertNull(shadowOf(manager).getNotification(StatusNotifier.STATUS_ID));
		assertNull(shadowOf(manager).getNotification(4));
	}
}
