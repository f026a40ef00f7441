/*
 * A singleton that owns one JAIN-SIP stack and provider, bound by start to the local UDP address
 * that routes to the registrar, and registered as the stack's SipListener. createRequest builds
 * outgoing requests and send files each client transaction with its SipRequestListener.
 * processResponse and processTimeout look that listener up, answer one digest challenge, and
 * report success, refusal or timeout to it. The manager also holds the single SIP call: newCall,
 * the INVITE handlers and endCall share the call fields under this object's lock. start must run
 * before any request can be built.
 */
package com.jalreto.mcclient.sip;

import android.content.Context;
import android.util.Base64;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.callhistory.CallEntry;
import com.jalreto.mcclient.callhistory.CallHistory;
import com.jalreto.mcclient.callhistory.CallHistoryFragment;
import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.media.MediaParams;
import com.jalreto.mcclient.media.stack.RtpSessionUdp;
import com.jalreto.mcclient.presence.PresenceManager;
import com.jalreto.mcclient.presence.PresenceState;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.calls.CallInfo;
import com.jalreto.mcclient.service.calls.CallState;
import com.jalreto.mcclient.service.ui.InCallNotifier;
import com.jalreto.mcclient.service.ui.StatusNotifier;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.SipUriBuilder;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;
import com.jalreto.stack.gov.nist.siplite.c_2;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The client's SIP signalling over UDP, done by JAIN-SIP: registration, the FDial message, DTMF,
 * the GSM line state, presence subscriptions and the SIP call with its RTP audio. Every request
 * goes to the registrar of the settings; a digest challenge is answered with the account's
 * password.
 */
public final class SipManager implements SipListener, AccountManager {

	private static final String TAG = "SipManager";

	/** An incoming call that rings this long unanswered is rejected (message 17). */
	public static final long RING_TIMEOUT_MS = 60000;

	/** Of a presence NOTIFY: the activity (busy, away) when it has one, else the PIDF basic status. */
	private static final Pattern PRESENCE = Pattern.compile("(?s)^(?=.*<(?:\\w+:)?(busy|away)\\s*/>)|<(?:\\w+:)?basic>\\s*(\\w+)\\s*<");

	private static SipManager instance;

	/**
	 * Pending client transactions and their listeners. An entry is removed on a final response or
	 * a timeout, and is re-filed under the new transaction when a challenge is answered. Stack
	 * threads and sending threads both touch it, hence the concurrent map.
	 */
	private final Map<ClientTransaction, SipRequestListener> listeners = new ConcurrentHashMap<ClientTransaction, SipRequestListener>();

	/**
	 * One CSeq counter for every request built by createRequest, starting at 1; in-dialog requests
	 * such as BYE and re-INVITE take their CSeq from the Dialog instead.
	 */
	private final AtomicLong cseq = new AtomicLong(1);

	/**
	 * Digits waiting for sendDtmfBundle; every access locks this builder itself, not the manager.
	 */
	private final StringBuilder dtmfBundle = new StringBuilder();

	private SipStack stack;

	private SipProvider provider;

	private AddressFactory addressFactory;

	private HeaderFactory headerFactory;

	private MessageFactory messageFactory;

	private SipAccount account;

	// The call: its Call-ID while there is one, the other party's number, our side's To tag of an
	// incoming call, the INVITE that rings, the dialog once answered, and its RTP.
	private String callId;

	private String number;

	/**
	 * Decides the history type in endCall and whether state 6 makes the audio ring.
	 */
	private boolean incoming;

	/**
	 * Our To tag for the ringing incoming INVITE, reused in its 180, 200, 486 and 487 so they all
	 * name the same dialog.
	 */
	private String localTag;

	/**
	 * The ringing INVITE's server transaction. It is non-null only while an incoming call rings,
	 * and answer, reject and hangUp test it.
	 */
	private ServerTransaction incomingInvite;

	/**
	 * Our INVITE's transaction while it is unanswered. hangUp cancels through it, and the first
	 * 2xx clears it.
	 */
	private ClientTransaction outgoingInvite;

	/**
	 * Set once the call is answered in either direction; BYE, hold, transfer and re-INVITE
	 * detection need it.
	 */
	private Dialog callDialog;

	/**
	 * CSeq of the last INVITE 2xx acknowledged. onInviteResponse drops responses at or below it,
	 * so a retransmitted 200 is not acknowledged or handled twice.
	 */
	private long ackedCSeq;

	private boolean onHold;

	/**
	 * Set by newCall; it is also the session id in the SDP origin line and the start time of the
	 * history entry.
	 */
	private long callStart;

	/**
	 * Stays 0 until the call is connected; isInCall and getCallDuration both depend on it.
	 */
	private long answerTime;

	/**
	 * Local RTP port, taken from a socket that newCall opens and closes.
	 */
	private int rtpPort;

	/**
	 * 0 or 8, taken from the remote SDP by startRtp and reused in answers to re-INVITEs and in
	 * hold.
	 */
	private int payloadType;

	/**
	 * Base64 of 30 random bytes, new for each call; it goes into the crypto line only when SRTP is
	 * on.
	 */
	private String cryptoKey;

	/**
	 * The last SDP we built; startRtp parses its media line for the RTP parameters.
	 */
	private String localSdp;

	/**
	 * Version in the SDP origin line; it grows by one with every SDP built and is never reset.
	 */
	private long sdpVersion;

	private RtpSessionUdp rtpSession;

	/**
	 * Volatile and replaced whole on each SignalingState NOTIFY, so getCallInfo reads it without
	 * the lock.
	 */
	private volatile CallInfo callInfo;

	private SipManager() {
	}

	public static synchronized SipManager getInstance() {
		if (instance == null) {
			instance = new SipManager();
		}
		return instance;
	}

	public synchronized boolean isStarted() {
		// provider is non-null only between a successful start and terminate.
		return provider != null;
	}

	/**
	 * Starts the stack on a free UDP port of the local address that leads to the registrar, and
	 * makes the account of the settings.
	 */
	public synchronized SipAccount start() throws Exception {
		// Any previous stack is torn down first, so start also serves as a restart.
		terminate();
		String host = AppConfig.getRegistrar();
		int port = Integer.parseInt(AppConfig.getRegistrarPort());
		// Connecting a UDP socket sends nothing, but it makes the system choose the local address
		// that routes to the registrar and a free port. Both are reused for the listening point
		// once the probe is closed.
		DatagramSocket probe = new DatagramSocket();
		probe.connect(InetAddress.getByName(host), port);
		String localAddress = probe.getLocalAddress().getHostAddress();
		int localPort = probe.getLocalPort();
		probe.close();

		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "mcclient-" + localPort);
		// Every request goes out through the registrar as outbound proxy, whatever its request
		// URI.
		properties.setProperty("javax.sip.OUTBOUND_PROXY", host + ":" + port + "/udp");
		properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		// presence NOTIFYs may come outside the SUBSCRIBE's dialog
		properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
		stack = factory.createSipStack(properties);
		addressFactory = factory.createAddressFactory();
		headerFactory = factory.createHeaderFactory();
		messageFactory = factory.createMessageFactory();
		ListeningPoint point = stack.createListeningPoint(localAddress, localPort, ListeningPoint.UDP);
		provider = stack.createSipProvider(point);
		provider.addSipListener(this);
		// A new account reads the current settings, so a restart picks up changed credentials.
		account = new SipAccount(this);
		AppLog.info(TAG, "SIP stack listens on " + localAddress + ":" + localPort);
		return account;
	}

	/** Unregisters the account and stops the stack. */
	public synchronized void terminate() {
		// Nothing to do before start or after terminate.
		if (stack == null) {
			return;
		}
		// The REGISTER with Expires 0 goes out only while registered, and before the stack stops.
		if (account != null && !account.isReleased() && RoamingStateManager.isRegistered()) {
			unregister(account);
		}
		if (account != null) {
			// Releasing cancels the refresh timer, so it cannot send on the stopped stack.
			account.release();
			account = null;
		}
		// A call still up is ended locally with state 8, which also writes its history entry.
		endCall(8, false);
		stack.stop();
		stack = null;
		provider = null;
		// Pending listeners are dropped without any callback.
		listeners.clear();
		RoamingStateManager.setRegistrationState(false, false);
	}

	public void unregister(SipAccount sipAccount) {
		// Does nothing for a null account or a stopped stack.
		if (sipAccount != null && isStarted()) {
			sipAccount.getRegistrar().unregister();
		}
	}

	void sendRegister(SipAccount sipAccount, int expires, SipRequestListener listener) throws Exception {
		// The request URI is the domain alone, and To is the account itself, the address being
		// registered.
		Request request = createRequest(Request.REGISTER, "sip:" + sipAccount.domain, sipAccount.getAccountId(), sipAccount);
		request.addHeader(headerFactory.createExpiresHeader(expires));
		send(request, listener);
	}

	/**
	 * The FDial message: a NOTIFY to the number, which the PBX answers before the GSM call is
	 * made.
	 */
	public void sendCallThroughMessage(String number, SipAccount sipAccount, ResponseListener listener) throws Exception {
		// No To is given, so To falls back to the request URI number@domain.
		Request request = createRequest(Request.NOTIFY, "sip:" + number + "@" + sipAccount.domain, null, sipAccount);
		request.addHeader(headerFactory.createEventHeader("fdial"));
		request.addHeader(headerFactory.createSubscriptionStateHeader("terminated"));
		send(request, listener);
	}

	/** DTMF digits in an INFO (application/dtmf-relay). */
	public void sendDtmfSequence(String sequence, SipAccount sipAccount, SipRequestListener listener) throws Exception {
		Request request = createRequest(Request.INFO, "sip:" + sipAccount.domain, null, sipAccount);
		// One fixed Duration of 160 applies to the whole digit sequence.
		request.setContent("Signal=" + sequence + "\r\nDuration=160\r\n",
				headerFactory.createContentTypeHeader("application", "dtmf-relay"));
		send(request, listener);
	}

	/** Keeps dial-pad digits until sendDtmfBundle sends them together. */
	public void addToDtmfBundle(String digits) {
		synchronized (dtmfBundle) {
			dtmfBundle.append(digits);
		}
	}

	/** Sends the digits kept by addToDtmfBundle in one INFO. */
	public void sendDtmfBundle(SipAccount sipAccount, DtmfBundleListener listener) throws Exception {
		String digits;
		synchronized (dtmfBundle) {
			digits = dtmfBundle.toString();
			// Copying and clearing under one lock means digits added meanwhile go into the next
			// bundle; none are lost or sent twice.
			dtmfBundle.setLength(0);
		}
		// An empty bundle sends nothing and leaves the listener uncalled.
		if (digits.length() > 0) {
			sendDtmfSequence(digits, sipAccount, listener);
		}
	}

	/**
	 * NOTIFY of the GSM line state ("active", "ongoing", "inactive") to the subscription, the URI
	 * of the account's line-state subscription.
	 */
	public void sendGsmLineState(Object subscription, SipRequestListener listener, String state) {
		try {
			// The subscription must be a String URI; any other type fails the cast and lands in
			// the catch below.
			Request request = createRequest(Request.NOTIFY, (String) subscription, null, account);
			request.addHeader(headerFactory.createEventHeader("line-state"));
			request.addHeader(headerFactory.createSubscriptionStateHeader(
					"inactive".equals(state) ? "terminated" : "active;expires=" + AppConfig.getRegisterExpires()));
			request.setContent(state, headerFactory.createContentTypeHeader("text", "plain"));
			send(request, listener);
		} catch (Exception e) {
			CommonUtils.logException(TAG, "line state not sent", e);
			// Failures reach the listener as status -1 instead of being thrown.
			listener.onSendFailed(-1);
		}
	}

	/** SUBSCRIBE to the presence of user@domain; expires 0 ends the subscription. */
	public void subscribePresence(String address, int expires) throws Exception {
		Request request = createRequest(Request.SUBSCRIBE, "sip:" + address, null, account);
		request.addHeader(headerFactory.createEventHeader("presence"));
		request.addHeader(headerFactory.createAcceptHeader("application", "pidf+xml"));
		request.addHeader(headerFactory.createExpiresHeader(expires));
		// A plain base listener is used, so the outcome is only tracked; no caller waits on it.
		send(request, new SipRequestListener(Request.SUBSCRIBE));
	}

	// SIP calls

	/** The PBX's last call information, or null. */
	public CallInfo getCallInfo() {
		return callInfo;
	}

	/** A call is set up, rings or is connected. */
	public synchronized boolean hasCall() {
		return callId != null;
	}

	/** The call is connected. */
	public synchronized boolean isInCall() {
		return callId != null && answerTime > 0;
	}

	public synchronized boolean isOnHold() {
		return onHold;
	}

	/** Seconds since the call was answered; 0 without a connected call. */
	public synchronized long getCallDuration() {
		// Integer division drops the remainder: answered 65,400 ms ago gives 65 s.
		return answerTime == 0 ? 0 : (System.currentTimeMillis() - answerTime) / 1000;
	}

	/**
	 * Calls the SIP URI: an INVITE with a G.711 offer (PCMU, PCMA) from a free local RTP port. Its
	 * 180 and 200 bring the states 6 and 10; the 200 is acknowledged and RTP goes to its SDP.
	 */
	public synchronized void call(String uri) throws Exception {
		// Only one call at a time: an outgoing call needs a free slot.
		if (callId != null) {
			throw new IllegalStateException("a call is up");
		}
		// A # in the URI is escaped as %23 so it survives URI parsing; a dialled 12# becomes
		// 12%23.
		Request invite = createRequest(Request.INVITE, uri.replace("#", "%23"), null, account);
		// The call fields must exist before the SDP is built, because localSdp reads rtpPort,
		// callStart and cryptoKey.
		newCall(((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId(),
				((SipURI) invite.getRequestURI()).getUser(), false);
		invite.setContent(localSdp("0 8", "sendrecv"), sdpType());
		try {
			outgoingInvite = send(invite, new SipRequestListener(Request.INVITE) {
				@Override
				public void onSendFailed(int status) {
					super.onSendFailed(status);
					callFailed(7);
				}

				@Override
				public void onTimeout(aa timeout) {
					super.onTimeout(timeout);
					callFailed(9);
				}
			});
		} catch (Exception e) {
			// If the INVITE cannot be sent, only callId is cleared, so a new call can start; no
			// history entry or state change follows.
			callId = null;
			throw e;
		}
	}

	/** Our INVITE was refused (7) or not answered (9). */
	private synchronized void callFailed(int state) {
		// Goes through endCall, so the failed call still gets an outgoing history entry and its
		// state reaches the listeners.
		endCall(state, false);
	}

	/** Answers the ringing call: 200 with our SDP answer, then RTP to the offer's address. */
	public synchronized void answer() throws Exception {
		if (incomingInvite == null) {
			throw new IllegalStateException("no call rings");
		}
		Request request = incomingInvite.getRequest();
		String offer = new String(request.getRawContent(), "UTF-8");
		Response ok = inviteResponse(Response.OK, request, localTag);
		// Picks the offer's first G.711 format and mirrors its direction: an offer with a=sendonly
		// is answered with recvonly.
		ok.setContent(localSdp(String.valueOf(payloadType(media(offer))), answerDirection(offer)), sdpType());
		incomingInvite.sendResponse(ok);
		// The dialog is kept for BYE, hold, transfer and re-INVITE detection; clearing
		// incomingInvite stops the call counting as ringing.
		callDialog = incomingInvite.getDialog();
		incomingInvite = null;
		// A non-zero answerTime makes isInCall true and starts the duration.
		answerTime = System.currentTimeMillis();
		startRtp(offer);
	}

	/** Rejects the ringing call with 486 Busy Here; a missed one is noted as missed. */
	public synchronized void reject(boolean missed) {
		if (incomingInvite == null) {
			return;
		}
		try {
			incomingInvite.sendResponse(inviteResponse(Response.BUSY_HERE, incomingInvite.getRequest(), localTag));
		} catch (Exception e) {
			CommonUtils.logException(TAG, "reject not sent", e);
		}
		// State 8 ends the call, and the missed flag decides between a missed and an incoming
		// history entry.
		endCall(8, missed);
	}

	/** Ends the call: BYE once it is answered, CANCEL while our INVITE is out, 486 while it rings. */
	public synchronized void hangUp() {
		// A call that is still ringing is refused with 486 through reject.
		if (incomingInvite != null) {
			reject(false);
			return;
		}
		try {
			if (callDialog != null) {
				// A connected call is ended with a BYE inside its dialog; before any 2xx, a CANCEL
				// is built from our INVITE's transaction.
				callDialog.sendRequest(provider.getNewClientTransaction(callDialog.createRequest(Request.BYE)));
			} else if (outgoingInvite != null) {
				provider.getNewClientTransaction(outgoingInvite.createCancel()).sendRequest();
			}
		} catch (Exception e) {
			CommonUtils.logException(TAG, "hang-up not sent", e);
		}
		// The call ends locally at once, without waiting for the answer to the BYE or CANCEL.
		endCall(8, false);
	}

	/** Holds the call with a sendonly re-INVITE, or takes it back with sendrecv. */
	public synchronized void hold(boolean hold) throws Exception {
		if (callDialog == null) {
			throw new IllegalStateException("no call to hold");
		}
		Request reinvite = callDialog.createRequest(Request.INVITE);
		// The re-INVITE reuses the negotiated payload type. onHold changes as soon as the request
		// is sent, not when it is answered.
		reinvite.setContent(localSdp(String.valueOf(payloadType), hold ? "sendonly" : "sendrecv"), sdpType());
		callDialog.sendRequest(provider.getNewClientTransaction(reinvite));
		onHold = hold;
	}

	/** Hands the call on to the number with a REFER; the PBX then ends our part of it. */
	public synchronized void transfer(String target) throws Exception {
		if (callDialog == null) {
			throw new IllegalStateException("no call to transfer");
		}
		Request refer = callDialog.createRequest(Request.REFER);
		refer.addHeader(headerFactory.createReferToHeader(addressFactory.createAddress(SipUriBuilder.fromNumber(target))));
		callDialog.sendRequest(provider.getNewClientTransaction(refer));
	}

	/** A new call: its Call-ID and number, a free local RTP port and our SRTP key. */
	private void newCall(String id, String user, boolean incomingCall) throws Exception {
		callId = id;
		number = user;
		incoming = incomingCall;
		callStart = System.currentTimeMillis();
		DatagramSocket probe = new DatagramSocket();
		// A throwaway socket gives a free local port number, which the RTP session later binds.
		rtpPort = probe.getLocalPort();
		probe.close();
		// 30 bytes cover the AES_CM_128_HMAC_SHA1_80 key and salt (16 + 14), which Base64 renders
		// as 40 characters.
		byte[] key = new byte[30];
		new SecureRandom().nextBytes(key);
		cryptoKey = Base64.encodeToString(key, Base64.NO_WRAP);
	}

	/**
	 * Ends the call here: RTP stops, the call goes into the history (a missed one is notified
	 * unless the history shows, which marks it read), the in-call notification goes, and the state
	 * reaches the listeners with the audio idle.
	 */
	private void endCall(int state, boolean missed) {
		// Ends a call only once: later calls find callId null and return.
		if (callId == null) {
			return;
		}
		if (rtpSession != null) {
			rtpSession.stopAudio();
		}
		Context context = CommonUtils.getAppContext();
		// Outgoing when we dialled; otherwise the missed flag chooses between missed and incoming.
		int type = !incoming ? CallHistory.TYPE_OUTGOING : missed ? CallHistory.TYPE_MISSED : CallHistory.TYPE_INCOMING;
		// getCallDuration is read before answerTime is cleared, so a connected call records its
		// length and an unanswered one records 0.
		CallHistory.addEntry(context, new CallEntry(-1, number, CommonUtils.getContactName(number), callStart,
				(int) getCallDuration(), type, 0, missed));
		if (missed && !CallHistoryFragment.isHistoryShown()) {
			new StatusNotifier(context).showMissedCalls();
		}
		// The id is saved before it is cleared, so the listeners still receive it.
		String id = callId;
		callId = null;
		incomingInvite = null;
		outgoingInvite = null;
		callDialog = null;
		rtpSession = null;
		onHold = false;
		answerTime = 0;
		ackedCSeq = 0;
		// Clearing these flags and removing message 17 keeps the ring timeout from rejecting a
		// later call.
		SipService.incomingCallPending = false;
		SipService.forceRejectPending = false;
		SipService service = SipService.getInstance();
		if (service != null) {
			service.messageHandler.removeMessages(17);
		}
		InCallNotifier.hide();
		setState(state, id);
	}

	/**
	 * Hands the call's state to the listeners. The audio follows it: an incoming call rings (6),
	 * 10 is the call, a final state is idle.
	 */
	private void setState(int state, String id) {
		AudioHandler audio = AudioHandler.getInstance(CommonUtils.getAppContext());
		// State 10 turns on call audio. State 6 rings only for an incoming call, so a 180 to our
		// INVITE leaves the audio as it is. Every other state idles it.
		if (state == 10) {
			audio.setCallActive();
		} else if (state != 6) {
			audio.setIdle();
		} else if (incoming) {
			audio.setRinging();
		}
		SipService.fireStateChanged(state, id);
	}

	/**
	 * An INVITE: a re-INVITE of the call is answered with our SDP and RTP follows it; a new call
	 * while one is up is busy; else the call rings: 180, incomingCallPending, state 6 and the
	 * reject timer.
	 */
	private synchronized void onInvite(Request request, ServerTransaction transaction) throws Exception {
		String offer = new String(request.getRawContent(), "UTF-8");
		String id = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		// The same Call-ID with a dialog up means a re-INVITE. It is answered with the kept
		// payload type and the mirrored direction, and RTP moves to the new SDP.
		if (id.equals(callId) && callDialog != null) {
			Response ok = inviteResponse(Response.OK, request, localTag);
			ok.setContent(localSdp(String.valueOf(payloadType), answerDirection(offer)), sdpType());
			transaction.sendResponse(ok);
			startRtp(offer);
			return;
		}
		if (callId != null) {
			// A second call gets 486 with a throwaway To tag and leaves the current call
			// untouched.
			transaction.sendResponse(inviteResponse(Response.BUSY_HERE, request, Long.toHexString(System.nanoTime())));
			return;
		}
		newCall(id, ((SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser(), true);
		// Our To tag is kept so that every response to this INVITE carries the same tag.
		localTag = Long.toHexString(System.nanoTime());
		incomingInvite = transaction;
		transaction.sendResponse(inviteResponse(Response.RINGING, request, localTag));
		SipService.incomingCallPending = true;
		setState(6, id);
		SipService service = SipService.getInstance();
		if (service != null) {
			// Message 17 fires after RING_TIMEOUT_MS and rejects the call if it is still ringing;
			// endCall removes it earlier.
			service.messageHandler.sendEmptyMessageDelayed(17, RING_TIMEOUT_MS);
		}
	}

	/**
	 * The other side's BYE ends the call; its CANCEL ends the ringing call, whose INVITE gets 487,
	 * as a missed call. False when the request is not of the call.
	 */
	private synchronized boolean onCallEnd(Request request) throws Exception {
		if (!((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId().equals(callId)) {
			// processRequest answers requests of another Call-ID with 481.
			return false;
		}
		if (!Request.CANCEL.equals(request.getMethod())) {
			endCall(8, false);
		} else if (incomingInvite != null) {
			// The INVITE receives 487 before the call ends as missed.
			incomingInvite.sendResponse(inviteResponse(Response.REQUEST_TERMINATED, incomingInvite.getRequest(), localTag));
			endCall(8, true);
		}
		return true;
	}

	/** 180 to our INVITE rings; a 2xx to it or to a re-INVITE is acknowledged and RTP follows its SDP. */
	private synchronized void onInviteResponse(ResponseEvent event) {
		Response response = event.getResponse();
		long seq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
		// Ignores other calls and CSeqs already acknowledged: a 200 resent for CSeq 5 after
		// ackedCSeq became 5 is dropped.
		if (!((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId().equals(callId) || seq <= ackedCSeq) {
			return;
		}
		try {
			if (response.getStatusCode() == Response.RINGING) {
				setState(6, callId);
			} else if (response.getStatusCode() / 100 == 2) {
				ackedCSeq = seq;
				callDialog = event.getDialog();
				callDialog.sendAck(callDialog.createAck(seq));
				startRtp(new String(response.getRawContent(), "UTF-8"));
				// Only the first 2xx connects the call and clears outgoingInvite; a re-INVITE's
				// 2xx only updates RTP.
				if (answerTime == 0) {
					answerTime = System.currentTimeMillis();
					outgoingInvite = null;
					setState(10, callId);
				}
			}
		} catch (Exception e) {
			CommonUtils.logException(TAG, "answer of the call not handled", e);
		}
	}

	/** RTP to the address and port of the other side's SDP, from the local port; a new SDP updates it. */
	private void startRtp(String remoteSdp) throws Exception {
		SessionDescription remote = SdpFactory.getInstance().createSessionDescription(remoteSdp);
		// Only the first media line is used, and its connection line overrides the session-level
		// one.
		MediaDescription media = (MediaDescription) remote.getMediaDescriptions(false).get(0);
		Connection connection = media.getConnection() != null ? media.getConnection() : remote.getConnection();
		int port = media.getMedia().getMediaPort();
		payloadType = payloadType(media);
		c_2 params = new c_2(media(localSdp), media);
		// The first SDP starts the session and its audio; later SDPs rebind the existing session
		// to the new remote address and port.
		if (rtpSession == null) {
			rtpSession = new RtpSessionUdp(callId.hashCode(), rtpPort, connection.getAddress(), port, payloadType,
					new MediaParams(), params, 0, 512);
			rtpSession.startAudio();
		} else {
			// the closed socket ends the old receiver, which frees the port for the new socket
			rtpSession.rawSocket.close();
			if (rtpSession.packetReceiver != null) {
				// Waits at most 500 ms for the old receiver thread to end.
				rtpSession.packetReceiver.join(500);
			}
			rtpSession.updateSdpData(callId.hashCode(), rtpPort, connection.getAddress(), port, payloadType,
					new MediaParams(), params, 0, 512);
			rtpSession.startPacketReceiver();
		}
	}

	/** Our SDP: G.711 formats on the local RTP port in the direction; with SRTP on, our key (SDES). */
	private String localSdp(String formats, String direction) {
		// Our address is the listening point's, the one chosen in start.
		String address = provider.getListeningPoint(ListeningPoint.UDP).getIPAddress();
		boolean srtp = AppConfig.isSrtpEnabled();
		// With callStart 1000 and sdpVersion 0 the origin line reads o=- 1000 0 IN IP4 and the
		// address; the version is read and then incremented, so the next SDP carries 1. With SRTP
		// on, the media line uses RTP/SAVP and adds our key.
		localSdp = "v=0\r\no=- " + callStart + " " + sdpVersion++ + " IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 "
				+ address + "\r\nt=0 0\r\nm=audio " + rtpPort + (srtp ? " RTP/SAVP " : " RTP/AVP ") + formats + "\r\n"
				+ (srtp ? "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:" + cryptoKey + "\r\n" : "")
				+ "a=" + direction + "\r\n";
		return localSdp;
	}

	private static MediaDescription media(String sdp) throws Exception {
		return (MediaDescription) SdpFactory.getInstance().createSessionDescription(sdp).getMediaDescriptions(false).get(0);
	}

	/** The first G.711 format of the media: 0 (PCMU) or 8 (PCMA). */
	private static int payloadType(MediaDescription media) throws Exception {
		// Formats 18 8 0 return 8; with no G.711 format at all the result falls back to 0.
		for (Object format : media.getMedia().getMediaFormats(false)) {
			if ("0".equals(format) || "8".equals(format)) {
				return Integer.parseInt((String) format);
			}
		}
		return 0;
	}

	/** The direction that answers the offer's: sendonly and recvonly swap. */
	private static String answerDirection(String offer) {
		// sendonly becomes recvonly and recvonly becomes sendonly, inactive stays inactive, and
		// anything else gets sendrecv.
		return offer.contains("a=sendonly") ? "recvonly" : offer.contains("a=recvonly") ? "sendonly"
				: offer.contains("a=inactive") ? "inactive" : "sendrecv";
	}

	/** A response to an INVITE: with our To tag, unless it has one, and our Contact. */
	private Response inviteResponse(int status, Request request, String tag) throws Exception {
		Response response = messageFactory.createResponse(status, request);
		ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
		// A tag already present in the request's To, as in a re-INVITE, is kept.
		if (to.getTag() == null) {
			to.setTag(tag);
		}
		response.addHeader(contact(account));
		return response;
	}

	private ContentTypeHeader sdpType() throws Exception {
		return headerFactory.createContentTypeHeader("application", "sdp");
	}

	/**
	 * PUBLISH of the client's own presence (PIDF): the basic status, and busy or away as the
	 * activity, as PRESENCE reads the NOTIFYs.
	 */
	public void publishPresence(PresenceState state) throws Exception {
		// Both the request URI and To are the account's own address.
		Request request = createRequest(Request.PUBLISH, account.getAccountId(), null, account);
		request.addHeader(headerFactory.createEventHeader("presence"));
		request.addHeader(headerFactory.createExpiresHeader(AppConfig.getRegisterExpires()));
		// Only busy and away add an RPID activity, named by the lower-cased enum name. Offline
		// sends basic closed; every other state sends open.
		String activity = state == PresenceState.BUSY || state == PresenceState.AWAY
				? "<dm:person id=\"user\"><rpid:activities><rpid:" + state.name().toLowerCase()
						+ "/></rpid:activities></dm:person>" : "";
		request.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" xmlns:rpid=\"urn:ietf:params:xml:ns:pidf:rpid\""
				+ " xmlns:dm=\"urn:ietf:params:xml:ns:pidf:data-model\" entity=\""
				+ account.getAccountId() + "\"><tuple id=\"client\"><status><basic>"
				+ (state == PresenceState.OFFLINE ? "closed" : "open") + "</basic></status></tuple>" + activity
				+ "</presence>", headerFactory.createContentTypeHeader("application", "pidf+xml"));
		send(request, new SipRequestListener(Request.PUBLISH));
	}

	/**
	 * A request from the account: From is the account, To the target (the request URI, unless
	 * given).
	 */
	private Request createRequest(String method, String requestUri, String to, SipAccount from) throws Exception {
		// Needs a started stack and an account; otherwise it throws before touching any factory.
		if (!isStarted() || from == null) {
			throw new IllegalStateException("the SIP stack is not started");
		}
		SipURI uri = (SipURI) addressFactory.createURI(requestUri);
		Address fromAddress = addressFactory.createAddress(from.getAccountId());
		Address toAddress = addressFactory.createAddress(to != null ? to : requestUri);
		ListeningPoint point = provider.getListeningPoint(ListeningPoint.UDP);
		ArrayList<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(headerFactory.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP, null));
		CallIdHeader callIdHeader = provider.getNewCallId();
		// Each request takes the next value from the shared counter, so no two requests share a
		// CSeq.
		CSeqHeader cseqHeader = headerFactory.createCSeqHeader(cseq.getAndIncrement(), method);
		// Every request gets a fresh From tag: the nano clock in hex.
		FromHeader fromHeader = headerFactory.createFromHeader(fromAddress, Long.toHexString(System.nanoTime()));
		// No To tag, since every request built here starts outside a dialog.
		ToHeader toHeader = headerFactory.createToHeader(toAddress, null);
		Request request = messageFactory.createRequest(uri, method, callIdHeader, cseqHeader, fromHeader, toHeader, via,
				headerFactory.createMaxForwardsHeader(70));
		request.addHeader(contact(from));
		return request;
	}

	/** The Contact of the account: its user at the stack's address. */
	private ContactHeader contact(SipAccount from) throws Exception {
		ListeningPoint point = provider.getListeningPoint(ListeningPoint.UDP);
		// The Contact is the user at the listening address and port, so peers can reach this stack
		// directly.
		SipURI contact = addressFactory.createSipURI(from.user, point.getIPAddress());
		contact.setPort(point.getPort());
		return headerFactory.createContactHeader(addressFactory.createAddress(contact));
	}

	private ClientTransaction send(Request request, SipRequestListener listener) throws Exception {
		ClientTransaction transaction = provider.getNewClientTransaction(request);
		// The listener is filed before sending, so even a fast response finds it.
		listeners.put(transaction, listener);
		transaction.sendRequest();
		listener.onSent();
		return transaction;
	}

	@Override
	public void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		ClientTransaction transaction = event.getClientTransaction();
		SipRequestListener listener = transaction == null ? null : listeners.get(transaction);
		int status = response.getStatusCode();
		// INVITE responses, including provisional ones, reach the call logic whether or not a
		// listener is waiting.
		if (Request.INVITE.equals(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod())) {
			onInviteResponse(event);
		}
		// Provisional responses and untracked transactions stop here, and the listener stays filed
		// until a final answer arrives.
		if (listener == null || status < 200) {
			return;
		}
		listeners.remove(transaction);
		try {
			// A 401 or 407 is answered only once. If the request already carried credentials, the
			// refusal goes to the listener instead, which stops a loop on a wrong password.
			if ((status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED)
					&& transaction.getRequest().getHeader("Authorization") == null
					&& transaction.getRequest().getHeader("Proxy-Authorization") == null) {
				// The helper resends the request with digest credentials from getCredentials, and
				// the listener moves to the new transaction.
				ClientTransaction retry = ((SipStackExt) stack).getAuthenticationHelper(this, headerFactory)
						.handleChallenge(response, transaction, provider, 5);
				listeners.put(retry, listener);
				retry.sendRequest();
				return;
			}
		} catch (Exception e) {
			// If the challenge cannot be answered, the 401 or 407 falls through and is reported as
			// a refusal.
			CommonUtils.logException(TAG, "challenge not answered", e);
		}
		// A 2xx goes to onResponse, and 3xx to 6xx go to onSendFailed with the status, so a 486
		// gives onSendFailed(486).
		if (status < 300) {
			listener.onResponse(new b(response));
		} else {
			listener.onSendFailed(status);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		// Server transactions have no listener; a client one is removed, so its timeout is
		// reported only once.
		SipRequestListener listener = event.isServerTransaction() ? null : listeners.remove(event.getClientTransaction());
		if (listener != null) {
			listener.onTimeout(new aa(event));
		}
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		String method = request.getMethod();
		if (Request.ACK.equals(method)) {
			// the ACK of a call's 200 is not answered
			return;
		}
		try {
			// A request that has no transaction yet, such as a new INVITE, gets a new server
			// transaction.
			ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
					: provider.getNewServerTransaction(request);
			int status = Response.OK;
			EventHeader eventHeader = (EventHeader) request.getHeader(EventHeader.NAME);
			byte[] content = request.getRawContent();
			if (Request.INVITE.equals(method)) {
				// onInvite sends its own responses, so the shared 200 below is skipped.
				onInvite(request, transaction);
				return;
			} else if (Request.BYE.equals(method) || Request.CANCEL.equals(method)) {
				status = onCallEnd(request) ? Response.OK : Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST;
			} else if (Request.NOTIFY.equals(method) && eventHeader != null
					&& "presence".equals(eventHeader.getEventType())) {
				onPresenceNotify(request);
			} else if (Request.NOTIFY.equals(method) && content != null
					&& new String(content, "UTF-8").contains("<SignalingState")) {
				callInfo = new CallInfo(new CallState(new String(content, "UTF-8")));
				SipService.fireCallInfo(callInfo);
			} else if (!Request.OPTIONS.equals(method)) {
				status = Response.NOT_IMPLEMENTED;
			}
			transaction.sendResponse(messageFactory.createResponse(status, request));
		} catch (Exception e) {
			CommonUtils.logException(TAG, "request not answered", e);
		}
	}

	/** Hands the state of a presence NOTIFY (PIDF basic, or busy/away) to PresenceManager. */
	private void onPresenceNotify(Request request) {
		SipURI from = (SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
		byte[] content = request.getRawContent();
		// A NOTIFY without a body matches nothing and counts as closed.
		Matcher matcher = PRESENCE.matcher(content == null ? "" : new String(content));
		// Group 1 is busy or away, found anywhere in the body by the lookahead at the start;
		// otherwise group 2 holds the basic text. A body with an away element and basic open gives
		// away.
		String status = matcher.find() ? (matcher.group(1) != null ? matcher.group(1) : matcher.group(2)) : "closed";
		// The presence is keyed by user@host of the From URI.
		PresenceManager.getInstance(CommonUtils.getAppContext()).onNotify(from.getUser() + "@" + from.getHost(), status);
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
		AppLog.warn(TAG, "I/O error towards " + event.getHost() + ":" + event.getPort());
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}

	/** The account's credentials for a digest challenge. */
	@Override
	public UserCredentials getCredentials(ClientTransaction challenged, String realm) {
		// The challenge is answered with the current account, whichever transaction was
		// challenged.
		final SipAccount challengedAccount = account;
		return new UserCredentials() {
			@Override
			public String getUserName() {
				return challengedAccount.user;
			}

			@Override
			public String getPassword() {
				return challengedAccount.password;
			}

			@Override
			public String getSipDomain() {
				return challengedAccount.domain;
			}
		};
	}
}
