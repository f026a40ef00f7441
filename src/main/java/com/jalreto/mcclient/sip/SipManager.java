package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.presence.PresenceManager;
import com.jalreto.mcclient.presence.PresenceState;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.util.CommonUtils;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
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
 * the GSM line state and presence subscriptions. Every request goes to the registrar of the
 * settings; a digest challenge is answered with the account's password.
 */
public final class SipManager implements SipListener, AccountManager {

	private static final String TAG = "SipManager";

	private static final Pattern PRESENCE = Pattern.compile("<(?:\\w+:)?basic>\\s*(\\w+)\\s*<|<(?:\\w+:)?(busy|away)\\s*/>");

	private static SipManager instance;

	private final Map<ClientTransaction, SipRequestListener> listeners = new ConcurrentHashMap<ClientTransaction, SipRequestListener>();

	private final AtomicLong cseq = new AtomicLong(1);

	private final StringBuilder dtmfBundle = new StringBuilder();

	private SipStack stack;

	private SipProvider provider;

	private AddressFactory addressFactory;

	private HeaderFactory headerFactory;

	private MessageFactory messageFactory;

	private SipAccount account;

	private SipManager() {
	}

	public static synchronized SipManager getInstance() {
		if (instance == null) {
			instance = new SipManager();
		}
		return instance;
	}

	public synchronized boolean isStarted() {
		return provider != null;
	}

	/**
	 * Starts the stack on a free UDP port of the local address that leads to the registrar, and
	 * makes the account of the settings.
	 */
	public synchronized SipAccount start() throws Exception {
		terminate();
		String host = AppConfig.getRegistrar();
		int port = Integer.parseInt(AppConfig.getRegistrarPort());
		DatagramSocket probe = new DatagramSocket();
		probe.connect(InetAddress.getByName(host), port);
		String localAddress = probe.getLocalAddress().getHostAddress();
		int localPort = probe.getLocalPort();
		probe.close();

		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "mcclient-" + localPort);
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
		account = new SipAccount(this);
		AppLog.info(TAG, "SIP stack listens on " + localAddress + ":" + localPort);
		return account;
	}

	/** Unregisters the account and stops the stack. */
	public synchronized void terminate() {
		if (stack == null) {
			return;
		}
		if (account != null && !account.isReleased() && RoamingStateManager.isRegistered()) {
			unregister(account);
		}
		if (account != null) {
			account.release();
			account = null;
		}
		stack.stop();
		stack = null;
		provider = null;
		listeners.clear();
		RoamingStateManager.setRegistrationState(false, false);
	}

	public void unregister(SipAccount sipAccount) {
		if (sipAccount != null && isStarted()) {
			sipAccount.getRegistrar().unregister();
		}
	}

	void sendRegister(SipAccount sipAccount, int expires, SipRequestListener listener) throws Exception {
		Request request = createRequest(Request.REGISTER, "sip:" + sipAccount.domain, sipAccount.getAccountId(), sipAccount);
		request.addHeader(headerFactory.createExpiresHeader(expires));
		send(request, listener);
	}

	/**
	 * The FDial message: a NOTIFY to the number, which the PBX answers before the GSM call is
	 * made.
	 */
	public void sendCallThroughMessage(String number, SipAccount sipAccount, ResponseListener listener) throws Exception {
		Request request = createRequest(Request.NOTIFY, "sip:" + number + "@" + sipAccount.domain, null, sipAccount);
		request.addHeader(headerFactory.createEventHeader("fdial"));
		request.addHeader(headerFactory.createSubscriptionStateHeader("terminated"));
		send(request, listener);
	}

	/** DTMF digits in an INFO (application/dtmf-relay). */
	public void sendDtmfSequence(String sequence, SipAccount sipAccount, SipRequestListener listener) throws Exception {
		Request request = createRequest(Request.INFO, "sip:" + sipAccount.domain, null, sipAccount);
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
			dtmfBundle.setLength(0);
		}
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
			Request request = createRequest(Request.NOTIFY, (String) subscription, null, account);
			request.addHeader(headerFactory.createEventHeader("line-state"));
			request.addHeader(headerFactory.createSubscriptionStateHeader(
					"inactive".equals(state) ? "terminated" : "active;expires=" + AppConfig.getRegisterExpires()));
			request.setContent(state, headerFactory.createContentTypeHeader("text", "plain"));
			send(request, listener);
		} catch (Exception e) {
			CommonUtils.logException(TAG, "line state not sent", e);
			listener.onSendFailed(-1);
		}
	}

	/** SUBSCRIBE to the presence of user@domain; expires 0 ends the subscription. */
	public void subscribePresence(String address, int expires) throws Exception {
		Request request = createRequest(Request.SUBSCRIBE, "sip:" + address, null, account);
		request.addHeader(headerFactory.createEventHeader("presence"));
		request.addHeader(headerFactory.createAcceptHeader("application", "pidf+xml"));
		request.addHeader(headerFactory.createExpiresHeader(expires));
		send(request, new SipRequestListener(Request.SUBSCRIBE));
	}

	/**
	 * PUBLISH of the client's own presence (PIDF): the basic status, and busy or away as the
	 * activity, as PRESENCE reads the NOTIFYs.
	 */
	public void publishPresence(PresenceState state) throws Exception {
		Request request = createRequest(Request.PUBLISH, account.getAccountId(), null, account);
		request.addHeader(headerFactory.createEventHeader("presence"));
		request.addHeader(headerFactory.createExpiresHeader(AppConfig.getRegisterExpires()));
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
		if (!isStarted() || from == null) {
			throw new IllegalStateException("the SIP stack is not started");
		}
		SipURI uri = (SipURI) addressFactory.createURI(requestUri);
		Address fromAddress = addressFactory.createAddress(from.getAccountId());
		Address toAddress = addressFactory.createAddress(to != null ? to : requestUri);
		ListeningPoint point = provider.getListeningPoint(ListeningPoint.UDP);
		ArrayList<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(headerFactory.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP, null));
		CallIdHeader callId = provider.getNewCallId();
		CSeqHeader cseqHeader = headerFactory.createCSeqHeader(cseq.getAndIncrement(), method);
		FromHeader fromHeader = headerFactory.createFromHeader(fromAddress, Long.toHexString(System.nanoTime()));
		ToHeader toHeader = headerFactory.createToHeader(toAddress, null);
		Request request = messageFactory.createRequest(uri, method, callId, cseqHeader, fromHeader, toHeader, via,
				headerFactory.createMaxForwardsHeader(70));
		SipURI contact = addressFactory.createSipURI(from.user, point.getIPAddress());
		contact.setPort(point.getPort());
		request.addHeader(headerFactory.createContactHeader(addressFactory.createAddress(contact)));
		return request;
	}

	private void send(Request request, SipRequestListener listener) throws Exception {
		ClientTransaction transaction = provider.getNewClientTransaction(request);
		listeners.put(transaction, listener);
		transaction.sendRequest();
		listener.onSent();
	}

	@Override
	public void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		ClientTransaction transaction = event.getClientTransaction();
		SipRequestListener listener = transaction == null ? null : listeners.get(transaction);
		int status = response.getStatusCode();
		if (listener == null || status < 200) {
			return;
		}
		listeners.remove(transaction);
		try {
			if ((status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED)
					&& transaction.getRequest().getHeader("Authorization") == null
					&& transaction.getRequest().getHeader("Proxy-Authorization") == null) {
				ClientTransaction retry = ((SipStackExt) stack).getAuthenticationHelper(this, headerFactory)
						.handleChallenge(response, transaction, provider, 5);
				listeners.put(retry, listener);
				retry.sendRequest();
				return;
			}
		} catch (Exception e) {
			CommonUtils.logException(TAG, "challenge not answered", e);
		}
		if (status < 300) {
			listener.onResponse(new b(response));
		} else {
			listener.onSendFailed(status);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		SipRequestListener listener = event.isServerTransaction() ? null : listeners.remove(event.getClientTransaction());
		if (listener != null) {
			listener.onTimeout(new aa(event));
		}
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		try {
			ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
					: provider.getNewServerTransaction(request);
			int status = Response.OK;
			EventHeader eventHeader = (EventHeader) request.getHeader(EventHeader.NAME);
			if (Request.NOTIFY.equals(request.getMethod()) && eventHeader != null
					&& "presence".equals(eventHeader.getEventType())) {
				onPresenceNotify(request);
			} else if (!Request.OPTIONS.equals(request.getMethod())) {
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
		Matcher matcher = PRESENCE.matcher(content == null ? "" : new String(content));
		String status = matcher.find() ? (matcher.group(1) != null ? matcher.group(1) : matcher.group(2)) : "closed";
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
