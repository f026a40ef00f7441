package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.callhistory.CallEntry;
import com.jalreto.mcclient.callhistory.CallHistory;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.media.stack.RtpSessionUdpTest;
import com.jalreto.mcclient.service.calls.AbstractCallParty;
import com.jalreto.mcclient.service.calls.Alert;
import com.jalreto.mcclient.service.calls.CallInfo;
import com.jalreto.mcclient.service.calls.CallState;
import com.jalreto.mcclient.service.ui.HoldController;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.stubs.pbx.PbxCallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sip.message.Request;
import javax.sip.message.Response;

@RunWith(AppTestRunner.class)
public class SipCallsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/**
	 * State codes in the order the listener receives them. A CopyOnWriteArrayList is used because
	 * the listener may append from another thread while the test reads.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<Integer>();

	private final List<CallInfo> infos = new CopyOnWriteArrayList<CallInfo>();

	/**
	 * Every access synchronizes on the stream itself, because the audio listener writes to it from
	 * the playback thread.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
	};

	private PbxCallServer pbx;

	private ServiceController<SipService> controller;

	private SipService service;

	private ISipService binder;

	@Before
	public void setUp() throws Exception {
		pbx = new PbxCallServer();
		// Clearing first drops preferences left by an earlier test. The port comes from the
		// server, which chose it at construction.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("registrar", "127.0.0.1")
				.putString("registrar_port", String.valueOf(pbx.getPort())).putString("username", "1001")
				.putString("password", "secret").putString("domain", "pbx.test").commit();
		// Cleared so the history(...) lookups see only this test's entries.
		CallHistory.getInstance(app).clearAll();
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// an earlier test's AudioHandler keeps its application
		AudioHandler.release();
		// the microphone says a ramp, and what is played is kept
		RtpSessionUdpTest.speakRamp();
		ShadowAudioTrack.addAudioDataListener(player);
		// Added before the service is created, so that state changes during startup are not
		// missed.
		SipService.listeners.add(new CallListenerAdapter() {
			@Override
			public void onStateChange(int state, String sessionId) {
				states.add(state);
			}

			@Override
			public void onCallInfo(CallInfo callInfo) {
				infos.add(callInfo);
			}
		});
		controller = Robolectric.buildService(SipService.class).create();
		service = controller.get();
		// The tests call the service through this ISipService binder, as a bound client would.
		binder = (ISipService) service.onBind(null);
		// setUp fails if registration does not finish within await's limit.
		await(SipService::isRegistered);
	}

	@After
	public void tearDown() {
		// The listener list is static and outlives this test instance, so it is emptied first.
		// SipManager is terminated after the service is destroyed, and the PBX is stopped last.
		SipService.listeners.clear();
		controller.destroy();
		SipManager.getInstance().terminate();
		pbx.stop();
		AudioHandler.release();
		ShadowAudioTrack.removeAudioDataListener(player);
		ShadowAudioRecord.clearSource();
	}

	private boolean playedRamp() {
		synchronized (played) {
			return RtpSessionUdpTest.playedRamp(played.toByteArray());
		}
	}

	/** Waits for the SIP stack's and the audio's threads, running what they post to the main looper. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 s. Each round runs what the other threads posted,
		// and the final assert fails the test if the condition still does not hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The Ringer plays the ringtone on its "ringer" thread. */
	private static boolean ringing() {
		// True while any live thread is named "ringer". It turns false only once that thread has
		// ended.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> "ringer".equals(thread.getName()));
	}

	private Response response(int status) throws InterruptedException {
		Response response;
		// Skips responses with other codes. For example, waiting for 180 discards a 100 sent
		// before it. A 5 s poll that returns null ends the loop and fails the assertNotNull.
		do {
			response = pbx.responses.poll(5, TimeUnit.SECONDS);
		} while (response != null && response.getStatusCode() != status);
		assertNotNull(response);
		return response;
	}

	private static String sdp(Request request) {
		// Decodes the body with the platform's default charset.
		return new String(request.getRawContent());
	}

	private CallEntry history(int type) {
		// Throws if no entry of this type exists. The history is cleared in setUp, so any entry
		// found comes from this test.
		return (CallEntry) CallHistory.getInstance(app).getEntriesByType(type).get(0);
	}

	private void callOut() throws Exception {
		service.dialSequence("200", 0);
		Request invite = pbx.next(Request.INVITE, 5000);
		// The offer lists payload formats 0 and 8 over plain RTP/AVP.
		assertTrue(sdp(invite).contains(" RTP/AVP 0 8\r\n"));
		assertNotNull(pbx.next(Request.ACK, 5000));
		// The ACK has reached the PBX, but the state still arrives through the looper, so it is
		// awaited.
		await(() -> states.contains(10));
	}

	private void ring() throws Exception {
		// The PBX calls the client as 300. The client answers 180, and the test waits for that
		// response before it looks at client state.
		pbx.invite("sip:300@pbx.test");
		response(Response.RINGING);
		// All three must hold: the call is pending, the ringer thread runs and a state has
		// arrived.
		await(() -> SipService.incomingCallPending && ringing() && !states.isEmpty());
		assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
		assertEquals("[6]", states.toString());
	}

	@Test
	public void outgoingCallEchoesTheMicrophoneAndHangsUpWithBye() throws Exception {
		callOut();
		// The second state arrives only after the call is established.
		assertEquals("[6, 10]", states.toString());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		await(this::playedRamp);

		binder.setOption("speaker", true);
		assertTrue(audio.isSpeakerphoneOn() && binder.isSpeakerOn());

		// Message 21 is handled on the main looper, which idle then drains. The BYE the PBX
		// receives shows that it ended the call.
		service.messageHandler.sendEmptyMessage(21);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(pbx.next(Request.BYE, 2000));
		// The call's end adds a third state, 8.
		assertEquals(8, (int) states.get(2));
		assertEquals("200", history(CallHistory.TYPE_OUTGOING).number);
		assertFalse(SipService.isCallActive());
	}

	@Test
	public void srtpCallsOutAndInPlayTheEchoDecoded() throws Exception {
		// The client preference and the PBX flag are both set, so both sides use SRTP.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("srtp_enabled", true).commit();
		pbx.srtp = true;
		service.dialSequence("7041", 0);
		// With SRTP the offer switches to RTP/SAVP and carries a crypto attribute.
		assertTrue(sdp(pbx.next(Request.INVITE, 5000)).contains(" RTP/SAVP 0 8\r\na=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:"));
		await(() -> states.contains(10) && playedRamp());
		binder.terminate("");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(pbx.next(Request.BYE, 2000));

		// Emptied so the incoming half proves its own audio, not the ramp left over from the
		// outgoing call.
		synchronized (played) {
			played.reset();
		}
		pbx.invite("sip:2620@pbx.test");
		response(Response.RINGING);
		await(() -> SipService.incomingCallPending);
		binder.answer();
		shadowOf(Looper.getMainLooper()).idle();
		// The answer keeps only format 0 of the PBX's offer, still with a crypto line.
		assertTrue(new String(response(Response.OK).getRawContent()).contains(" RTP/SAVP 0\r\na=crypto:1 "));
		await(this::playedRamp);
	}

	@Test
	public void callToARefusedNumberEndsRefusedWithoutRtp() throws Exception {
		// The PBX refuses calls to this number. The call is never set up, so nothing is played and
		// the audio mode stays normal.
		pbx.refused.add("7041");
		service.dialSequence("7041", 0);
		assertNotNull(pbx.next(Request.INVITE, 5000));
		await(() -> states.contains(7));
		assertEquals("[7]", states.toString());
		assertFalse(SipService.isCallActive());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertEquals(0, played.size());
	}

	@Test
	public void incomingCallRingsTheHeadsetAnswersAndTheByeOfThePbxEndsIt() throws Exception {
		ring();
		// A headset-hook key-down in an ordered media-button broadcast answers the ringing call.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new String(response(Response.OK).getRawContent()).contains(" RTP/AVP 0\r\n"));
		assertEquals("[6, 10]", states.toString());
		// Answering stops the ringer thread, and RTP then carries the ramp.
		await(() -> !ringing() && playedRamp());
		assertTrue(binder.isInCall());

		pbx.bye();
		// The PBX's BYE gives the third state, and the history records the caller 300.
		await(() -> states.size() == 3);
		assertEquals(8, (int) states.get(2));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertEquals("300", history(CallHistory.TYPE_INCOMING).number);
	}

	@Test
	public void declinedCallGets486AndTheRingerStops() throws Exception {
		ring();
		binder.decline();
		// Declining sends 486 Busy Here, the code this test waits for.
		response(Response.BUSY_HERE);
		await(() -> !ringing());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertEquals("[6, 8]", states.toString());
		// A call the user declined is stored as already seen.
		assertFalse(history(CallHistory.TYPE_INCOMING).isNew);
	}

	@Test
	public void callRingingTooLongIsForceRejected() throws Exception {
		ring();
		// Advances the looper's clock by the full ring timeout without waiting in real time, which
		// makes the client reject the call with 486.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SipManager.RING_TIMEOUT_MS));
		response(Response.BUSY_HERE);
		await(() -> states.contains(8));
		// A call rejected on timeout counts as missed and stays new.
		assertTrue(history(CallHistory.TYPE_MISSED).isNew);
	}

	@Test
	public void callGivenUpByTheCallerIsMissed() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// seen at once on the calls tab, it leaves no notification
		ActivityController<DialtactsActivity> main = Robolectric.buildActivity(DialtactsActivity.class).setup();
		ring();
		pbx.cancel();
		response(Response.REQUEST_TERMINATED);
		// With the calls tab in view the missed entry is marked seen at once, and notification 10
		// is never posted.
		await(() -> states.contains(8) && !ringing() && !history(CallHistory.TYPE_MISSED).isNew);
		assertNull(shadowOf(notifications).getNotification(10));

		// With tab 1 selected the missed call stays unseen and notification 10 is posted. states
		// is cleared so that ring()'s "[6]" check holds again.
		main.get().getSupportActionBar().setSelectedNavigationItem(1);
		states.clear();
		ring();
		pbx.cancel();
		response(Response.REQUEST_TERMINATED);
		await(() -> states.contains(8) && !ringing());
		assertEquals("300", history(CallHistory.TYPE_MISSED).number);
		assertNotNull(shadowOf(notifications).getNotification(10));
		main.pause().stop().destroy();
	}

	@Test
	public void holdSendsASendonlyReInviteAndResumeASendrecvOne() throws Exception {
		callOut();
		// Hold sends a re-INVITE whose SDP is sendonly. resumeCall sends one with sendrecv.
		new HoldController().setHold(true);
		assertTrue(sdp(pbx.next(Request.INVITE, 2000)).contains("a=sendonly"));
		assertTrue(binder.isOnHold());
		HoldController.resumeCall();
		assertTrue(sdp(pbx.next(Request.INVITE, 2000)).contains("a=sendrecv"));
		assertFalse(binder.isOnHold());
	}

	@Test
	public void callInfoNotifyReachesTheListenersAndTheBinder() throws Exception {
		// A call-info NOTIFY with an XML body that the client parses into a CallInfo for the
		// listeners.
		pbx.send(Request.NOTIFY, "sip:pbx@pbx.test", "call-info", "application/xml", "<SignalingState><Active>"
				+ "<Caller><CallId>7</CallId><Name>Alice</Name><On-Hold/></Caller></Active>"
				+ "<Status>Busy</Status><Alert>Call parked</Alert></SignalingState>");
		await(() -> infos.size() == 1);
		CallInfo info = infos.get(0);
		AbstractCallParty party = (AbstractCallParty) info.getCallState().getActiveCalls().get(0);
		assertEquals("Alice", party.getName());
		assertTrue(party.isCaller() && party.isOnHold());
		assertEquals("Busy", info.getCallState().getStatus());
		assertEquals("Call parked", ((Alert) info.getCallState().getAlerts().get(0)).getText());
		// The binder returns the very object the listeners received, not a parsed copy.
		assertSame(info, binder.getCallInfo());
		// The client acknowledged the NOTIFY with 200.
		response(Response.OK);

		// a body that does not parse gives an empty state
		assertTrue(new CallState("<SignalingState>").getActiveCalls().isEmpty());
		// empty elements read as empty text
		CallState empty = new CallState("<SignalingState><Active><Caller><CallId/><Name/><UUID/><Status/><Diversion>"
				+ "<Name/><Number/><Reason/></Diversion></Caller></Active><Status/></SignalingState>");
		assertEquals("", empty.getStatus());
		assertEquals("", ((AbstractCallParty) empty.getActiveCalls().get(0)).getName());
	}
}
