/*
 * Drives SipService under Robolectric to check how numbers and features turn into native GSM
 * calls. Each test sets string preferences, triggers the service through dialNumber, messages to
 * messageHandler, broadcasts or activities, then idles the main looper and reads the tel: data of
 * the next started ACTION_CALL intent. setUp always writes call_through_number 0891234 and
 * ecn_number 200 before creating the service; routed calls come out as 0891234 followed by the
 * number, and feature calls as 200. tearDown dismisses the registrar alert, destroys the service
 * and clears the preferences, while static flags such as inRoamingArea are reset inside the tests
 * that set them.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.contacts.BogusContactHelper;
import com.jalreto.mcclient.gui.settings.RoamingReminderActivity;
import com.jalreto.mcclient.gui.settings.SettingsScreen;
import com.jalreto.stubs.contacts.ContactsProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class GsmRoutesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<SipService> controller;

	private SipService service;

	@Before
	public void setUp() {
		set("call_through_number", "0891234");
		set("ecn_number", "200");
		// The service is created only after the two numbers are written, so it finds them set from
		// the start.
		controller = Robolectric.buildService(SipService.class).create();
		service = controller.get();
		// Drops activities started while the service was created, so nextCall sees only what the
		// test itself triggers.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		// OK on the alert of the missing registrar, so that no later test finds its text
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		controller.destroy();
		// Clearing every preference lets the next test begin from setUp's two values alone.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
	}

	private void set(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	private static void idle() {
		// Runs the tasks the main looper has queued, so handler messages and broadcast receivers
		// have acted before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tel: URI of the GSM call that the app started. */
	private String nextCall() {
		idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	private String dial(String number) {
		service.dialNumber(number);
		return nextCall();
	}

	@Test
	public void dialRoutesLcrPrefixesDirectlyAndDropsTheAreaPrefixInARoamingArea() throws Exception {
		// lcr.dat lists one prefix per line; "0800 123" starts with a listed prefix, so it is
		// dialled as is, only with the space removed.
		Files.write(new File(app.getFilesDir(), "lcr.dat").toPath(), "0800\n".getBytes());
		assertEquals("tel:0800123", dial("0800 123"));
		set("area_prefix", "089");
		// A static flag outlives the service, so the finally block resets it for the other tests.
		SipService.inRoamingArea = true;
		try {
			// In a roaming area with area prefix 089, "089 5555" loses its 089 and goes through
			// call-through: 0891234 + 5555 gives tel:08912345555.
			assertEquals("tel:08912345555", dial("089 5555"));
		} finally {
			SipService.inRoamingArea = false;
		}
	}

	@Test
	public void callBackModeStartsTheCallBackAndAFailedCallBackFallsBackToCallThrough() throws Exception {
		set("dial_mode", "1");
		service.dialNumber("0301");
		// Runs exactly two queued tasks instead of idling, so no later queued work runs before the
		// call-back intent is checked.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		Intent callBack = shadowOf(app).getNextStartedActivity();
		assertEquals("com.jalreto.mcclient.service.CALLBACK_STARTED", callBack.getAction());
		assertEquals("0301", callBack.getStringExtra("com.jalreto.mcclient.service.PHONE_NUMBER"));

		// no call-back gateway is set: the call-back fails (status 1)
		service.callbackThread.join(5000);
		// The call-back has failed, so the number is dialled through the call-through number:
		// 0891234 + 0301.
		assertEquals("tel:08912340301", nextCall());
		assertFalse(SipService.httpsCallbackActive);
	}

	@Test
	public void callThroughNumberWithHashGivesTheCommaFormAndEmptyOneShowsTheNotice() {
		set("call_through_number", "0891234#100");
		// With "0891234#100" the part after # is dialled, then a comma and the number; "+49 89
		// 1234" loses its spaces and its "+" is URL-encoded as %2B.
		assertEquals("tel:100,%2B49891234", dial("+49 89 1234"));
		service.messageHandler.obtainMessage(20, "+49891234").sendToTarget();
		// Message 20 uses ecn_number 200 in place of the 100 that follows #.
		assertEquals("tel:200,%2B49891234", nextCall());

		set("call_through_number", "");
		// With an empty call-through number nothing is dialled, and notification 4 asks for the
		// setting instead.
		service.dialNumber("0301");
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Please set: Call-through number",
				shadowOf(shadowOf(notifications).getNotification(4)).getContentText());
	}

	private String feature(String sequence) {
		// Message 14 with arg1 1 and the sequence as its object, followed by the call that
		// results.
		service.messageHandler.obtainMessage(14, 1, 0, sequence).sendToTarget();
		return nextCall();
	}

	@Test
	public void featureSequencesGoToVoiceMailHandoverOrTheFeatureAccessNumber() {
		set("voicemail_number", "555");
		// A star code goes to the number 200, after a comma, with # encoded as %23.
		assertEquals("tel:200,*21%23", feature("*21#"));
		// The voice-mail entry dials voicemail_number through call-through: 0891234 + 555.
		assertEquals("tel:0891234555", feature("Call Voice Mail"));
		// This sequence dials 200 alone, with nothing after it.
		assertEquals("tel:200", feature("FDial:Dial"));
		// dial-pad digits outside a SIP call
		service.messageHandler.obtainMessage(18, "5").sendToTarget();
		// Message 18 sends a single dial-pad digit after the number 200 and a comma.
		assertEquals("tel:200,5", nextCall());
	}

	/** The number that the native call goes on with, after the dialer handler. */
	private String outgoingCall(String number) {
		final String[] result = new String[1];
		// The initial result data is the number, and the final receiver runs after every other
		// receiver, so getResultData returns what the app's dialer handler left: the number the
		// native call continues with, or null when the app cancels it and dials on its own.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		idle();
		return result[0];
	}

	@Test
	public void dialerHandlerLetsEmergencyAndExceptionNumbersPassAndRoutesTheOthers() {
		// Sets DialerHandler's static handlingNeeded directly so that its receiver acts in this
		// test.
		ReflectionHelpers.setStaticField(DialerHandler.class, "handlingNeeded", true);
		set("exception_numbers", "0800123,0800456");
		// An emergency number and a listed exception number pass unchanged and start no activity
		// of the app.
		assertEquals("112", outgoingCall("112"));
		assertEquals("0800456", outgoingCall("0800456"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Any other number is cleared from the broadcast, and the app dials it itself: "030 1"
		// loses its space and goes through call-through as tel:08912340301.
		assertNull(outgoingCall("030 1"));
		assertEquals("tel:08912340301", nextCall());
	}

	@Test
	public void ringingFromAnEnterpriseNumberIsAnEnterpriseCallUntilTheLineIsIdle() {
		set("enterprise_numbers", "0891234-0897654");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0897654");
		idle();
		assertTrue(SipService.enterpriseCall);
		assertEquals("Call via office", SipService.incomingCallerName);
		// Going off-hook after ringing makes the GSM call active.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertTrue(service.isGsmCallActive());

		// Idle ends the active call and clears the enterprise flag together.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertFalse(service.isGsmCallActive());
		assertFalse(SipService.enterpriseCall);
	}

	/** Starts the activity that the link resolves to and returns the GSM call it places once the service can. */
	private String fmcCall(Intent link) throws Exception {
		// Resolving through the package manager first also checks the manifest filter that routes
		// the link to FmcCallActivity.
		assertEquals(FmcCallActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Robolectric.buildActivity(FmcCallActivity.class, link).setup();
		Thread.sleep(200);
		// The command to the service comes after the activity, so the call waits until the service
		// can place calls.
		controller.startCommand(0, 1);
		Intent call = null;
		// Polls up to 80 times, 100 ms apart, about eight seconds, idling the looper each round
		// and skipping started intents that are not ACTION_CALL.
		for (int i = 0; i < 80 && (call == null || !Intent.ACTION_CALL.equals(call.getAction())); i++) {
			Thread.sleep(100);
			idle();
			call = shadowOf(app).getNextStartedActivity();
		}
		return call.getDataString();
	}

	@Test
	public void fmcLinkDialsItsNumberOnceTheServiceCanPlaceCalls() throws Exception {
		// The path of the link is the number: 123 goes through call-through as tel:0891234123.
		assertEquals("tel:0891234123", fmcCall(new Intent(FmcCallBroadcastReceiver.ACTION_FMC_CALL,
				Uri.parse("http://www.fmccall.com/123"))));
	}

	@Test
	public void fmccallAndFmccallHostLinksAreTakenAndOtherHostsNot() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE);
		// A link to a host outside the filter resolves to no activity.
		assertNull(app.getPackageManager().resolveActivity(link.setData(Uri.parse("http://www.example.com/0221666")), 0));
		assertEquals(FmcCallActivity.class.getName(), app.getPackageManager()
				.resolveActivity(link.setData(Uri.parse("http://www.fmccall.com/0221666")), 0).activityInfo.name);
		// With the fmccall scheme the number takes the place of the host: 0891234 + 02215555.
		assertEquals("tel:089123402215555", fmcCall(link.setData(Uri.parse("fmccall://02215555"))));
	}

	private Intent roaming(boolean roaming) {
		// A connected mobile network whose roaming flag is the argument; the CONNECTIVITY_ACTION
		// broadcast carrying it is how this test reports roaming to the app.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		info.setRoaming(roaming);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		idle();
		// The activity started in answer to the broadcast, or null when none was.
		return shadowOf(app).getNextStartedActivity();
	}

	private int rawContacts() {
		Cursor cursor = app.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void roamingOpensTheReminderOncePerRoamingPeriod() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Registers the ContactsProvider from the test sources under the contacts authority, so
		// the placeholder contact and rawContacts use it.
		Robolectric.buildContentProvider(ContactsProvider.class).create(info);
		set("mtc_number", "0301234567");
		// One placeholder contact, so the raw contact count starts at 1.
		BogusContactHelper.createBogusContact(app, null, null);
		Intent reminder = roaming(true);
		assertEquals(RoamingReminderActivity.class.getName(), reminder.getComponent().getClassName());
		// Only one activity is started for the start of roaming.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(roaming(false));
		// With the default settings the end of roaming opens nothing and keeps the placeholder
		// contact.
		assertEquals(1, rawContacts());
		// A new roaming period opens the reminder again.
		assertEquals(RoamingReminderActivity.class.getName(), roaming(true).getComponent().getClassName());
		// automatic handover changed in the settings: the end of roaming cleans the placeholder contacts
		ActivityController<SettingsScreen> settings = Robolectric.buildActivity(SettingsScreen.class).setup();
		// The item is clicked at auto_handover's position in the list, the way a tap on it would
		// arrive.
		settings.get().getPreferenceScreen().onItemClick(settings.get().getListView(), null,
				settings.get().findPreference("auto_handover").getOrder(), 0);
		settings.pause().stop().destroy();
		roaming(false);
		// After the setting changed, the end of roaming removes the placeholder contact.
		assertEquals(0, rawContacts());

		// The reminder intent caught earlier starts the screen, and its OK button finishes it.
		RoamingReminderActivity screen = Robolectric.buildActivity(RoamingReminderActivity.class, reminder).setup().get();
		screen.findViewById(com.aastra.aastramc.gui.R.id.roamingReminderOk).performClick();
		assertTrue(screen.isFinishing());
	}
}
