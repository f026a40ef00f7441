/*
 * Drives the client's start activity through Robolectric and checks which service, activity or
 * dialog each launch produces. Before launching, a test seeds the private shared preferences that
 * hold the EULA flag and the activation state. Every launch goes through launch(), which records
 * the controller so that tearDown destroys every activity a test built. A dialog flow moves
 * forward by clicking a button and then idling the main looper, so posted handlers run before the
 * next dialog is read from ShadowAlertDialog. The licence test points the "license_server" default
 * preference at a local LicenceServer that records its queries, and stops it in a finally block.
 */
package com.jalreto.mcclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stubs.licence.LicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class StartTest {

	private Application app;

	/**
	 * Holds the controllers of every activity launched in the current test; tearDown walks this
	 * list.
	 */
	private final List<ActivityController<MCClient>> started = new ArrayList<ActivityController<MCClient>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** The client is the dialogs' context while it lives: each test ends its own. */
	@After
	public void tearDown() {
		for (ActivityController<MCClient> controller : started) {
			controller.destroy();
		}
	}

	private ActivityController<MCClient> launch() {
		// setup() runs create, start and resume, so the start logic and any dialog it shows have
		// already run when this returns.
		ActivityController<MCClient> controller = Robolectric.buildActivity(MCClient.class).setup();
		started.add(controller);
		return controller;
	}

	/**
	 * Writes the flag into the same preferences file and key the client reads, so the EULA is not
	 * shown; commit() finishes the write before the launch.
	 */
	private void acceptEula() {
		app.getSharedPreferences("SharedPrefsMcClient", Context.MODE_PRIVATE).edit()
				.putBoolean("com.jalreto.mcclient.eula_already_shown", true).commit();
	}

	/** Tests begin behind the licence check: this one sets the activated state itself. */
	private void setActivated() {
		// State 1 is the value the factory-reset test reads back from LicenseManager before its
		// reset; failed or reset activation leaves 0.
		app.getSharedPreferences("SharedPrefsMcClient", Context.MODE_PRIVATE).edit()
				.putInt("com.jalreto.mcclient.activation_state", 1).commit();
	}

	@Test
	public void acceptedAndActivatedStartsServiceAndMainScreen() {
		acceptEula();
		setActivated();
		MCClient client = launch().get();

		// Launching installs CrashReporter as the default uncaught exception handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
		// getNextStartedService pops the oldest recorded start, so each call consumes one intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SipService.class.getName(), service.getComponent().getClassName());
		Intent main = shadowOf(client).getNextStartedActivity();
		assertEquals(DialtactsActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void eulaShowsOnceAndItsDeclineStartsNothing() {
		ActivityController<MCClient> controller = launch();
		// Idling runs the posted work, so the EULA dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// the text fits, so the scroll view reports its bottom and the buttons are enabled
		assertTrue(eula.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());

		// Declining finishes the activity, starts no service and leaves the flag unset.
		eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(app.getSharedPreferences("SharedPrefsMcClient", Context.MODE_PRIVATE)
				.getBoolean("com.jalreto.mcclient.eula_already_shown", false));
	}

	@Test
	public void eulaApprovedIsNotShownAgain() {
		// Activation is preset but the EULA is not, so the first launch shows the EULA, and
		// approving it goes straight on to the service.
		setActivated();
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNullService();

		// reset clears the latest-dialog record, so the null below shows that the second launch
		// built no dialog at all.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void keyEnteredInActivationDialogFailsAtTheRefusingLicenceServer() throws Exception {
		LicenceServer licenceServer = new LicenceServer();
		try {
			// The licence server URL goes into the default preferences, not the private file the
			// other flags use.
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString("license_server", licenceServer.getUrl()).commit();
			acceptEula();
			// With the EULA accepted but no activation state, the launch shows the activation
			// prompt and holds back the service.
			launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNull(shadowOf(app).getNextStartedService());

			// Positive on the prompt opens the key-entry dialog, whose view is the EditText.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("1234-5678");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// The server received one query carrying the key and an empty user; its refusal leaves
			// the activator at state 0 and shows the failure message.
			assertEquals("key=1234-5678&user=", licenceServer.queries.get(0));
			assertEquals(0, ActivationManager.getInstance().getActivator().getState());
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.activation_failed), shadowOf(dialog).getMessage());

			// retry, cancel the key entry, then "later" starts the client unactivated
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Negative on the key entry leads back to the now-or-later prompt.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.activation_now_or_later), shadowOf(dialog).getMessage());
			// Choosing later starts the service without activation.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNullService();
		} finally {
			licenceServer.stop();
		}
	}

	@Test
	public void laterOnTheServicesActivationDialogLeavesTheRunningClientAsItWas() {
		acceptEula();
		MCClient client = launch().get();
		// Negative on the activation prompt at launch means later, so both the service and the
		// main screen start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNullService();
		assertEquals(DialtactsActivity.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());

		// A service instance built apart from the client opens the activation prompt by itself.
		Robolectric.buildService(SipService.class).get().startActivation();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The earlier intents were consumed above, so these nulls show that choosing later started
		// nothing more.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(client).getNextStartedActivity());
	}

	/**
	 * Consumes the next started-service intent and checks that it is SipService; if nothing was
	 * started, the null intent throws before the compare.
	 */
	private void assertNotNullService() {
		assertEquals(SipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
