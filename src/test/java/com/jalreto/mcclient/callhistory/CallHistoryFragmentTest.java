/*
 * Tests the call history tab of DialtactsActivity against the CallHistory table. Each test writes
 * entries, opens the activity and waits for the list adapter to reach a count, because rows are
 * loaded on threads named "CallHistoryFragment-DBHandler" and delivered through the main looper.
 * setUp empties the table so no test sees another's rows, and tearDown joins those threads before
 * destroying the activity.
 */
package com.jalreto.mcclient.callhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.StatusNotifier;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class CallHistoryFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Stays null until showHistory runs, so tearDown only destroys an activity a test opened.
	 */
	private ActivityController<DialtactsActivity> controller;

	@Before
	public void setUp() {
		CallHistory.getInstance(app).clearAll();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Joining first means no load of this test is still running when the activity is destroyed
		// or the next test clears the table.
		joinLoaders();
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static void joinLoaders() throws InterruptedException {
		// Takes a snapshot of the live threads. A loader started after the snapshot is not joined,
		// and join returns at once for a thread that has already ended.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("CallHistoryFragment-DBHandler")) {
				thread.join();
			}
		}
	}

	private void add(String number, int type, long date, boolean isNew) {
		// The 75 passed here is what the tab shows as "01:15", since 75 s is 1 min 15 s.
		CallHistory.addEntry(app, new CallEntry(-1, number, null, date, 75, type, 2, isNew));
	}

	private ListView showHistory() {
		controller = Robolectric.buildActivity(DialtactsActivity.class).setup();
		return (ListView) controller.get().findViewById(android.R.id.list);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 250 rounds of 20 ms, about 5 seconds, and idles the main looper each round so
		// posted results reach the adapter. The final assert fails the test on a timeout.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsRowsNewestFirst() throws Exception {
		add("0301", CallHistory.TYPE_INCOMING, 1000, false);
		add("0302", CallHistory.TYPE_OUTGOING, 2000, false);
		ListView list = showHistory();
		await(() -> list.getAdapter().getCount() == 2);

		// With no recycled view, getView builds a fresh row for position 0. The entry dated 2000
		// comes before the one dated 1000.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("0302", text(row, R.id.callName));
		assertEquals("Mobile", text(row, R.id.callNumberType));
		assertEquals("01:15", text(row, R.id.callDuration));
		assertEquals(View.GONE, controller.get().findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void filterToMissedShowsOnlyMissed() throws Exception {
		add("0301", CallHistory.TYPE_INCOMING, 1000, false);
		add("0302", CallHistory.TYPE_OUTGOING, 2000, false);
		add("0303", CallHistory.TYPE_MISSED, 3000, false);
		ListView list = showHistory();
		await(() -> list.getAdapter().getCount() == 3);

		controller.get().findViewById(R.id.callType).performClick();
		// Item 3 of the type chooser is "Missed", the same index ResourcesTest checks in
		// history_types.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// the load of all rows that this choice interrupted ends after the new one: its rows stay out
		joinLoaders();
		Thread stale = new Thread(() -> {
			// The thread sets its own interrupt flag before running the loader, so the loader runs
			// as an interrupted load and finishes after the load for the chosen filter.
			Thread.currentThread().interrupt();
			new CallHistoryLoader(CallHistoryFragment.instance, 1, false).run();
		});
		stale.start();
		stale.join();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("0303", ((CallEntryItem) list.getAdapter().getItem(0)).entry.number);
		assertEquals("Missed", ((TextView) controller.get().findViewById(R.id.callTypeText)).getText());
	}

	@Test
	public void deleteAllEmptiesTableAndList() throws Exception {
		add("0301", CallHistory.TYPE_INCOMING, 1000, false);
		ListView list = showHistory();
		await(() -> list.getAdapter().getCount() == 1);

		// Picks the options menu item with id 30. The waits below show that it empties both the
		// table and the list and makes the empty view visible.
		shadowOf(controller.get()).clickMenuItem(30);
		await(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, CallHistory.getInstance(app).getAllEntries().size());
		assertEquals(View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void showingTabMarksMissedCallsReadAndCancelsTheirNotification() throws Exception {
		add("0303", CallHistory.TYPE_MISSED, 3000, true);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new StatusNotifier(app).showMissedCalls();
		assertEquals("Missed calls: 1, the last from 0303",
				shadowOf(shadowOf(manager).getNotification(10)).getContentText());

		showHistory();
		// Opening the tab clears the new flag of the missed entry. Once the count reaches 0,
		// notification 10 is gone as well.
		await(() -> CallHistory.getInstance(app).getNewMissedCount() == 0);
		assertNull(shadowOf(manager).getNotification(10));
	}

	@Test
	public void outgoingCallIsRecordedAndShownAtOnce() throws Exception {
		ListView list = showHistory();
		SipService.dialedNumber = "0304";
		// updateDatabase records the static dialedNumber as an outgoing entry and clears it. The
		// open tab shows the row without being rebuilt.
		SipService.updateDatabase();

		await(() -> list.getAdapter().getCount() == 1);
		CallEntry entry = ((CallEntryItem) list.getAdapter().getItem(0)).entry;
		assertEquals("0304", entry.number);
		assertEquals(CallHistory.TYPE_OUTGOING, entry.type);
		assertNull(SipService.dialedNumber);
	}

	@Test
	public void tappedRowAndBackKeyStartTheRoutingOfTheirNumbers() throws Exception {
		add("030-1", CallHistory.TYPE_INCOMING, 1000, false);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("call_through_number", "0891234").commit();
		ServiceController<SipService> service = Robolectric.buildService(SipService.class).create();
		try {
			ListView list = showHistory();
			await(() -> list.getAdapter().getCount() == 1);
			// The static flag makes the back key start a call of its own before the activity
			// finishes. It stays set for later tests unless the finally block clears it.
			DialtactsActivity.sendCodeOnBack = true;
			CallHistoryFragment.instance.onKey(list, KeyEvent.KEYCODE_BACK,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			list.getAdapter().getView(0, null, list).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// the last started first
			assertEquals("tel:08912340301", shadowOf(app).getNextStartedActivity().getDataString());
			// The back key dials the call-through number, then ',' and "**42".
			assertEquals("tel:0891234,**42", shadowOf(app).getNextStartedActivity().getDataString());
			assertTrue(controller.get().isFinishing());
		} finally {
			DialtactsActivity.sendCodeOnBack = false;
			// OK on the alert of the missing registrar, so that no later test finds its text
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			service.destroy();
		}
	}

	@Test
	public void listStillShowsItsRowsAfterTheViewIsRebuilt() throws Exception {
		add("0301", CallHistory.TYPE_INCOMING, 1000, false);
		ListView list = showHistory();
		await(() -> list.getAdapter().getCount() == 1);

		// the retained fragment gets a new view, without onCreate
		controller.recreate();
		ListView rebuilt = (ListView) controller.get().findViewById(android.R.id.list);
		// recreate gives a new activity and a new ListView, whose adapter must be filled again.
		assertTrue(rebuilt != list);
		await(() -> rebuilt.getAdapter().getCount() == 1);
		assertEquals(View.GONE, controller.get().findViewById(android.R.id.empty).getVisibility());
	}
}
