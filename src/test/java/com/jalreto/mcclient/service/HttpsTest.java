/*
 * Runs SipService and FmcHttpClient against a local GatewayServer that records every request path
 * and query in order, and checks which requests the call-back, SIM switch and provisioning send,
 * what the app shows afterwards and when it falls back to a GSM call. setUp clears the preferences
 * and creates the service, then writes an account whose registrar, call-back and provisioning
 * entries all point at the server's port. It also resets static fields that would otherwise carry
 * over between tests, grants the phone-state permissions and sets a SIM serial (8949002) that
 * differs from the stored one (8949001). tearDown cancels the call timer, clears the static
 * call-back flag, destroys the service and stops the server.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.callhistory.CallEntry;
import com.jalreto.mcclient.callhistory.CallHistory;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.ContactDataCleaner;
import com.jalreto.mcclient.gui.settings.SettingsScreen;
import com.jalreto.mcclient.gui.settings.SimCardDatabase;
import com.jalreto.mcclient.service.ui.CallCard;
import com.jalreto.stubs.https.GatewayServer;
import com.jalreto.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(AppTestRunner.class)
public class HttpsTest {

	private Application app;

	private GatewayServer gateway;

	private ServiceController<SipService> controller;

	private SipService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		gateway = new GatewayServer();
		// Only user 1001 with this password is known to the server; the refused call-back below
		// uses 1009.
		gateway.users.put("1001", "secret");
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		// no registrar at the start: no SIP engine
		controller = Robolectric.buildService(SipService.class).create();
		service = controller.get();
		String port = String.valueOf(gateway.getPort());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "1001")
				.putString("password", "secret").putString("callback_host", "127.0.0.1").putString("callback_port", port)
				.putString("registrar", "127.0.0.1").putString("registrar_port", port)
				.putString("call_through_number", "0891234").putString("sim_switch_number", "*44")
				.putString("provisioning_url", "https://127.0.0.1:" + port + "/provisioning").commit();
		CommonUtils.prepare();
		HttpsCallback.callbackInProgress = false;
		SipService.dialedNumber = null;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(service.telephonyManager).setSimSerialNumber("8949002");
		shadowOf(service.telephonyManager).setLine1Number("+4917012345");
		// The stored serial 8949001 differs from the current 8949002, so the SIM counts as
		// changed; after a switch 8949002 is expected as the stored serial.
		ContactDataCleaner.saveSetting(app, "ExtraSettings", "sim", "8949001");
	}

	@After
	public void tearDown() {
		// Cancelled before the service is destroyed so that no timer task of this test runs later.
		CommonUtils.cancelTimer(service.callTimer);
		SipService.httpsCallbackActive = false;
		controller.destroy();
		gateway.stop();
	}

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds, 50 ms apart, about ten seconds, idling the main looper each round
		// because background threads post their results there; the last assert fails on timeout.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty string when no dialog exists, so contains and equals checks keep polling
		// instead of failing on null.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private FmcHttpClient client(String path) {
		return new FmcHttpClient("https://127.0.0.1:" + gateway.getPort() + path, null, null, null,
				AppConfig.getHttpClientSetting());
	}

	@Test
	public void callbackRefusedByTheGatewayShowsTheCardAndFallsBackToACall() throws Exception {
		// User 1009 is unknown to the server, callback_password adds a pw parameter, and dial mode
		// 1 makes dialNumber start a call-back.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "1009")
				.putBoolean("callback_password", true).putString("dial_mode", "1").commit();
		service.dialNumber("+49 89 123");
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(CallCard.class.getName(), app.getPackageManager().resolveActivity(card, 0).activityInfo.name);
		CallCard callCard = Robolectric.buildActivity(CallCard.class, card).setup().get();
		// The number and name fields both show the number with its spaces removed.
		assertEquals("+4989123", ((TextView) callCard.findViewById(R.id.callCardNumber)).getText().toString());
		assertEquals("+4989123", ((TextView) callCard.findViewById(R.id.callCardName)).getText().toString());

		idleUntil(() -> !SipService.httpsCallbackActive);
		// After the refusal the number is dialled through call-through: the number, a comma, then
		// +4989123 with "+" encoded.
		assertEquals("tel:0891234,%2B4989123", shadowOf(app).getNextStartedActivity().getData().toString());
		// The query carries action, user, pw and target in this order.
		assertEquals("/client_contact.cgi?action=initiate_callback&user=1009&pw=5ebe2294ecd0e0f08eab7690d2a6ee69"
				+ "&target=%2B4989123", gateway.requests.get(0));
	}

	@Test
	public void callbackEndsWithItsGsmCallAndASecondDialStartsANewOne() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dial_mode", "1").commit();
		service.dialNumber("0221 4455");
		// Waits until the first request is recorded and callbackThread is null again, so the first
		// call-back has ended.
		idleUntil(() -> gateway.requests.size() == 1 && service.callbackThread == null);
		TelephonyManager telephony = service.telephonyManager;
		// Ringing from the call-through number, going off-hook and back to idle ends the
		// call-back's GSM call, which lets the next dial send a second request.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0891234");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		service.dialNumber("+49 30 998877");
		idleUntil(() -> gateway.requests.size() == 2);
		// Without callback_password the request carries no pw.
		assertTrue(gateway.requests.get(1).endsWith("action=initiate_callback&user=1001&target=%2B4930998877"));
	}

	@Test
	public void callbackTimeoutFallsBackOnceAndWritesOneHistoryRow() throws Exception {
		CallHistory.getInstance(app).clearAll();
		// A 100 timeout against a 500 ms server delay makes the call-back time out before the
		// answer comes; refreshSettings runs after the change.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("callback_timeout", "100").commit();
		CommonUtils.refreshSettings();
		gateway.delayMs = 500;
		// Message 11 starts the call-back directly; tasks run one at a time until the thread
		// exists.
		service.messageHandler.obtainMessage(11, "0301").sendToTarget();
		while (service.callbackThread == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Thread callback = service.callbackThread;
		shadowOf(app).clearNextStartedActivities();
		// Waits up to about four seconds, 20 ms apart, for message 12 carrying 2, then runs every
		// queued 12.
		for (int i = 0; i < 200 && !service.messageHandler.hasMessages(12, 2); i++) {
			Thread.sleep(20);
		}
		while (service.messageHandler.hasMessages(12)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Handling the timeout writes one history row, named with the dialled number.
		assertEquals(1, CallHistory.getInstance(app).getAllEntries().size());
		assertEquals("0301", ((CallEntry) CallHistory.getInstance(app).getAllEntries().get(0)).name);
		// The late answer ends the thread; after that exactly one call-through call was started
		// and the history still holds one row.
		callback.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:08912340301", shadowOf(app).getNextStartedActivity().getData().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, CallHistory.getInstance(app).getAllEntries().size());
	}

	@Test
	public void oldControllerPageSetsTheFlagAndIsRetriedOnlyTheFirstTime() {
		gateway.oldController = true;
		// The first request fails, is sent a second time and sets the flag, so the server counts
		// 2.
		assertEquals(CallResult.RESULT_FAILURE, new HttpsCallback("0301").sendRequest());
		assertTrue(AppConfig.isControllerOlderThan19());
		assertEquals(2, gateway.requests.size());

		// With the flag already set there is no second try: one more request, 3 in all.
		assertEquals(CallResult.RESULT_FAILURE, new HttpsCallback("0301").sendRequest());
		assertEquals(3, gateway.requests.size());
	}

	@Test
	public void withoutDataConnectionNothingIsSentAndTheNoticeShows() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Without an active network the status is -3, nothing reaches the server, and notification
		// 2 tells the user.
		assertEquals(-3, client("/cc.cgi?action=s_gsm").send().getStatusCode());
		assertTrue(gateway.requests.isEmpty());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("No data connection", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
	}

	@Test
	public void aUrlWithoutSchemeGetsNoAnswerNotTheStatusOfTheRequestBefore() {
		// A successful request first, so the -2 below must be the scheme-less URL's own status and
		// not one left from this request.
		assertTrue(client("/cc.cgi?action=s_gsm&user=1001&gsm=1").send().isSuccess());
		assertEquals(-2, new FmcHttpClient("127.0.0.1:" + gateway.getPort() + "/provisioning/config.txt", null, null,
				null, AppConfig.getHttpClientSetting()).send().getStatusCode());
	}

	@Test
	public void publicCertificatesOnlyTrustTheControllerCaFile() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("self_signed_cert", false).commit();
		// Without CA.crt the request fails before the server records anything.
		assertFalse(client("/lcr.dat?user=1001").send().isSuccess());
		assertTrue(gateway.requests.isEmpty());

		// Writing the server's certificate as CA.crt makes it trusted; the server then answers
		// 404, since it serves no lcr.dat in this test.
		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "CA.crt"));
		out.write(gateway.getCertificate());
		out.close();
		assertEquals(404, client("/lcr.dat?user=1001").send().getStatusCode());
	}

	@Test
	public void changedSimIsSwitchedOverHttpsAndStored() throws Exception {
		// With feature_c.txt listing this feature, message 14 switches the SIM over HTTPS instead
		// of by call.
		Files.write(new File(app.getFilesDir(), "feature_c.txt").toPath(), "SIM Switch via HTTPS\n".getBytes());
		service.messageHandler.obtainMessage(14, "Perform SIM Switch").sendToTarget();
		idleUntil(() -> alertText().contains(app.getString(R.string.sim_switch_done)));

		// The line number goes out as gsm with "+" encoded, and afterwards the new serial maps to
		// that number and becomes the stored serial.
		assertEquals("/cc.cgi?action=s_gsm&user=1001&gsm=%2B4917012345", gateway.requests.get(0));
		assertEquals("+4917012345", new SimCardDatabase(app).findPhoneNumber("8949002"));
		assertEquals("8949002", AppConfig.getStoredSimSerial());
	}

	@Test
	public void simSwitchWithPasswordSendsItsHashButLeavesItOutOfTheLog() throws Exception {
		Files.write(new File(app.getFilesDir(), "feature_c.txt").toPath(), "SIM Switch via HTTPS\n".getBytes());
		// sim_change_password adds the pw value to the request, and no log line may contain it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sim_change_password", true).commit();
		service.messageHandler.obtainMessage(14, "Perform SIM Switch").sendToTarget();
		idleUntil(() -> alertText().contains(app.getString(R.string.sim_switch_done)));
		assertEquals("/cc.cgi?action=s_gsm&user=1001&pw=5ebe2294ecd0e0f08eab7690d2a6ee69&gsm=%2B4917012345",
				gateway.requests.get(0));
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			assertFalse(line.msg, line.msg.contains("5ebe2294ecd0e0f08eab7690d2a6ee69"));
		}
	}

	@Test
	public void simOfAnUnknownNumberIsSwitchedWithAnEmptyOneAndTheGatewaysAnswerShows() throws Exception {
		Files.write(new File(app.getFilesDir(), "feature_c.txt").toPath(), "SIM Switch via HTTPS\n".getBytes());
		// Without a line number gsm is sent empty, and the alert shows the server's reply.
		shadowOf(service.telephonyManager).setLine1Number(null);
		service.messageHandler.obtainMessage(14, "Perform SIM Switch").sendToTarget();
		idleUntil(() -> alertText().contains("Invalid GSM number"));
		assertEquals("/cc.cgi?action=s_gsm&user=1001&gsm=", gateway.requests.get(0));
	}

	@Test
	public void simIsSwitchedByCallAfterTheQuestionOrAtOnceWhenUnchanged() throws Exception {
		// Marks the licence as shown and sets activation state 1 in the app's own preferences, so
		// MCClient opens without those steps.
		app.getSharedPreferences("SharedPrefsMcClient", Context.MODE_PRIVATE).edit()
				.putBoolean("com.jalreto.mcclient.eula_already_shown", true)
				.putInt("com.jalreto.mcclient.activation_state", 1).commit();
		ActivityController<MCClient> client = Robolectric.buildActivity(MCClient.class).setup();
		shadowOf(app).clearNextStartedActivities();
		// Without feature_c.txt the switch goes by call; since the SIM changed, a question comes
		// first, and accepting it dials the call-through number, a comma and sim_switch_number:
		// tel:0891234,*44.
		service.messageHandler.obtainMessage(14, "Perform SIM Switch").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sim_switch_alert_not_registered), shadowOf(question).getMessage());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:0891234,*44", shadowOf(app).getNextStartedActivity().getData().toString());
		assertFalse(SipService.featureInProgress);
		assertEquals("8949002", AppConfig.getStoredSimSerial());

		// The serial is now stored, so the second switch asks nothing and dials at once.
		service.messageHandler.obtainMessage(14, "Perform SIM Switch").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0891234,*44", call.getData().toString());
		assertFalse(SipService.featureInProgress);
		client.destroy();
	}

	@Test
	public void otaAppliesTheEncryptedSettingsAndStoresTheFeatureAndLcrFiles() throws Exception {
		// Mounted external storage gives the log directory where a copy of lcr.dat is expected at
		// the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SDCardHandler.onStorageStateChanged();
		// provisioning_key is sent as pkey in the download request.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisioning_key", "k3y").commit();
		// self_signed_cert is read again by the downloads that follow
		gateway.files.put("config.txt", "# account\ncall_through_number=0897777\nsip_dtmf=true\nself_signed_cert=true\n");
		gateway.files.put("feature_c.txt", "SIM Switch via HTTPS\n");
		gateway.files.put("lcr.dat", "0049\n");
		// the settings screen's provisioning entry starts the download
		ActivityController<SettingsScreen> settings = Robolectric.buildActivity(SettingsScreen.class).setup();
		// Clicking the provisioning entry starts the downloads, and the ota_done alert marks their
		// end.
		settings.get().onPreferenceTreeClick(settings.get().getPreferenceScreen(),
				settings.get().findPreference("provisioning"));
		idleUntil(() -> alertText().equals(app.getString(R.string.ota_done)));
		settings.destroy();

		assertEquals("0897777", AppConfig.getCallThroughNumber());
		assertTrue(AppConfig.isSipDtmfEnabled());
		assertTrue(CommonUtils.isFeatureEnabled("SIM Switch via HTTPS"));
		assertEquals("0049\n", new String(Files.readAllBytes(new File(app.getFilesDir(), "lcr.dat").toPath())));
		assertTrue(new File(SDCardHandler.getLogDirectory(), "lcr.dat").exists());
		assertEquals("/provisioning/config.txt?user=1001&pkey=k3y", gateway.requests.get(0));
	}
}
