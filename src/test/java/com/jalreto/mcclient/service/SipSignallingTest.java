/*
 * Covers SipService's signalling outside calls against PbxServer: registration and
 * re-registration, missing or refused settings, network changes, FDial notifications, DTMF by INFO
 * and GSM line-state NOTIFYs. setUp only writes the preferences, including the call_through_number
 * used by FDial. Each test calls startService itself, so it can change preferences or shadow
 * network state beforehand. Registration is checked through the Expires header: 3600 registers, 0
 * unregisters. idleUntil does not assert, so callers check the condition after it.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.jalreto.RadioManager.Service.NetworkManagerReceiver;
import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.service.ui.FmcProgressDialog;
import com.jalreto.mcclient.service.ui.StatusNotifier;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.mcclient.sip.SipRequestListener;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stubs.pbx.PbxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.header.ExpiresHeader;
import javax.sip.message.Request;

@RunWith(AppTestRunner.class)
public class SipSignallingTest {

	private Application app;

	private PbxServer pbx;

	private ServiceController<SipService> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pbx = new PbxServer();
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("registrar", "127.0.0.1")
				.putString("registrar_port", String.valueOf(pbx.getPort())).putString("username", "1001")
				.putString("password", "secret").putString("domain", "pbx.test")
				.putString("call_through_number", "0891234#100").commit();
	}

	@After
	public void tearDown() {
		SipService.listeners.clear();
		// Null when a test fails before startService.
		if (controller != null) {
			controller.destroy();
		}
		SipManager.getInstance().terminate();
		pbx.stop();
	}

	private SipService startService() throws Exception {
		controller = Robolectric.buildService(SipService.class).create();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for what the SIP stack's thread posts to the main looper. */
	private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Same budget as in the other SIP tests, about 5 s of 50 ms rounds. Running out simply
		// returns, and the caller's assertion fails instead.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	private Request register() throws Exception {
		Request request = pbx.next(Request.REGISTER, 5000);
		// Fails when no REGISTER arrives within 5 s.
		assertNotNull(request);
		return request;
	}

	private static int expires(Request request) {
		// Assumes the request carries an Expires header.
		return ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires();
	}

	@Test
	public void startRegistersAndRestartUnregistersAndRegistersAgain() throws Exception {
		SipService service = startService();
		Set<Class<?>> receivers = new HashSet<Class<?>>();
		// Collects the classes of the receivers registered while the service was created.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			receivers.add(wrapper.getBroadcastReceiver().getClass());
		}
		assertTrue(receivers.containsAll(Arrays.asList(NetworkManagerReceiver.class, DialerHandler.class,
				RoamingReceiver.class, SDCardReceiver.class)));
		assertEquals(3600, expires(register()));
		// The status text can trail the registered flag, so both are awaited.
		idleUntil(() -> SipService.isRegistered() && StatusNotifier.getStatusText() == com.aastra.aastramc.gui.R.string.status_registered);
		assertTrue(SipService.isRegistered());
		assertEquals("Registered", app.getString(StatusNotifier.getStatusText()));

		// Message 2 unregisters with expires 0 and drops the connectivity receiver. After 3 s of
		// looper time the client registers again with 3600 and has the receiver back.
		service.messageHandler.sendEmptyMessage(2);
		idle();
		assertEquals(0, expires(register()));
		assertNull(service.connectivityReceiver);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3600, expires(register()));
		assertNotNull(service.connectivityReceiver);
	}

	@Test
	public void progressDialogBindsToTheServiceAndClosesAfterTheCallEnds() throws Exception {
		SipService service = startService();
		// Makes bindService from the dialog return this service's binder, so that the dialog adds
		// its listener to the real service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
				service.onBind(null));
		FmcProgressDialog progress = Robolectric.buildActivity(FmcProgressDialog.class,
				new Intent(app, FmcProgressDialog.class).putExtra(FmcProgressDialog.EXTRA_TEXT, "Calling")).setup().get();
		idle();
		// The dialog's binding adds exactly one listener.
		assertEquals(1, SipService.listeners.size());

		// State 8 closes the dialog within 3500 ms of looper time.
		SipService.fireStateChanged(8, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertTrue(progress.isFinishing());
	}

	@Test
	public void emptyRegistrarSendsNothingAndShowsTheMissingSetting() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registrar", "").commit();
		startService();
		idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 4 names the missing setting, an alert is shown, and no REGISTER reaches the
		// PBX within 300 ms.
		assertEquals("Please set: Registrar", shadowOf(shadowOf(notifications).getNotification(4)).getContentText());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(pbx.next(Request.REGISTER, 300));
	}

	@Test
	public void refusedRegistrationLeavesTheClientUnregistered() throws Exception {
		// Refuses the username set in setUp, so the status ends at failed.
		pbx.refused.add("1001");
		startService();
		register();
		idleUntil(() -> StatusNotifier.getStatusText() == com.aastra.aastramc.gui.R.string.status_failed);
		assertFalse(SipService.isRegistered());
		assertEquals("Registration failed", app.getString(StatusNotifier.getStatusText()));
	}

	@Test
	public void networkChangesRegisterAgainAndRequestsAreAnswered() throws Exception {
		startService();
		register();
		// Screen-on makes the client send a fresh REGISTER for 3600 s.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(3600, expires(register()));

		app.sendBroadcast(new Intent("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE"));
		idle();
		Intent answer = null;
		// The last broadcast with the NETWORK_STATE action is the answer to the request.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if ("com.jalreto.mcclient.service.NETWORK_STATE".equals(broadcast.getAction())) {
				answer = broadcast;
			}
		}
		assertNotNull(answer);

		// a connectivity change waits 3 s for the network, then registers again on it
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
		registersAgainAfterTheDelay();
	}

	/** After the 3 s connection delay the client unregisters and registers again. */
	private void registersAgainAfterTheDelay() throws Exception {
		idle();
		// The delay is slept in real time, 300 ms past 3 s, before idle runs what was posted. The
		// unregister follows, and the new REGISTER comes after 3 s more of looper time.
		Thread.sleep(3300);
		idle();
		assertEquals(0, expires(register()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3600, expires(register()));
	}

	private void connectWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void accessPointChangeRegistersAgainAfterTheDelay() throws Exception {
		// A connected Wi-Fi network must be active for the SSID change to count.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		connectWifi("office-a");
		startService();
		register();
		connectWifi("office-b");
		// A scan result after the SSID changed from office-a to office-b makes the client register
		// again.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		registersAgainAfterTheDelay();
	}

	/** Runs the FDial thread while the main looper handles what it posts. */
	private void runFdial(SipService service, String number) throws Exception {
		// Set before the thread starts.
		SipService.dialedNumber = number;
		FdialNotifyThread thread = new FdialNotifyThread(service, number, false);
		thread.start();
		// The looper is idled while the thread runs, joining 20 ms at a time, so the thread's
		// posts are handled before it ends. The last idle runs what it posted just before it
		// ended.
		while (thread.isAlive()) {
			idle();
			thread.join(20);
		}
		idle();
	}

	@Test
	public void fdialAcceptedDialsTheCallThroughAndRefusedAlerts() throws Exception {
		SipService service = startService();
		register();
		runFdial(service, "+49 89 1234");
		Request notify = pbx.next(Request.NOTIFY, 1000);
		// "+49 89 1234" goes out as 0049891234: the plus becomes 00 and the spaces are dropped.
		assertEquals("0049891234", ((javax.sip.address.SipURI) notify.getRequestURI()).getUser());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// From the call-through number "0891234#100" the call uses 100, the part after '#'. A
		// comma and the dialled number follow, with its plus encoded as %2B: tel:100,%2B49891234.
		assertEquals("tel:100,%2B49891234", call.getDataString());

		pbx.refused.add("5555");
		// A refused FDial shows an alert mentioning "refused" and starts no call activity.
		runFdial(service, "5555");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("refused"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void dtmfGoesInAnInfoAndItsListenerHearsTheAnswer() throws Exception {
		SipService service = startService();
		register();
		final List<String> events = new CopyOnWriteArrayList<String>();
		SipRequestListener listener = new SipRequestListener(Request.INFO) {
			@Override
			public void onSent() {
				events.add("sent");
			}

			@Override
			public void onResponse(b response) {
				events.add("response " + response.getStatusCode());
			}
		};
		// Message 37 takes an array of the digits and the listener.
		service.messageHandler.obtainMessage(37, new Object[] { "*21#", listener }).sendToTarget();
		idle();
		Request info = pbx.next(Request.INFO, 2000);
		// The digits go in a Signal line with a duration of 160.
		assertEquals("Signal=*21#\r\nDuration=160\r\n", new String(info.getRawContent()));
		idleUntil(() -> events.size() == 2);
		// The listener hears of the send first and of the 200 response after it.
		assertEquals("[sent, response 200]", events.toString());
	}

	@Test
	public void gsmCallOffHookThenIdleNotifiesActiveThenInactive() throws Exception {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A GSM phone with a ready SIM is set up before the service starts.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		GsmLineStateNotifier.destroy();
		startService();
		register();
		idleUntil(SipService::isRegistered);

		// Off hook gives a NOTIFY with body "active", idle one with "inactive".
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("active", new String(pbx.next(Request.NOTIFY, 2000).getRawContent()));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("inactive", new String(pbx.next(Request.NOTIFY, 2000).getRawContent()));
	}
}
