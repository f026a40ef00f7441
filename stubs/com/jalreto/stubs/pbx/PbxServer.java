/*
 * The constructor finds a free UDP port by opening and closing a probe socket, then starts a
 * JAIN-SIP stack on that port with automatic dialogs off, named after the port so that instances
 * stay apart. Every request passes through processRequest, which queues it in received and replies
 * with answer. When a REGISTER carries a Contact, answer also records clientContact, which send
 * uses as its target, so the client must register before send is called. next takes requests from
 * received and drops those of other methods until one matches or the timeout ends.
 */
package com.jalreto.stubs.pbx;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for the enterprise PBX, a host program that is not rebuilt here: a plain SIP server on
 * 127.0.0.1 (UDP, JAIN-SIP). It answers each request from what it holds: REGISTER with 200 and
 * the Expires it got, MESSAGE, INFO, NOTIFY and SUBSCRIBE with 200, and a request to a number on
 * its refuse list (the user of the request URI, or of To when the URI has none) with 403. It keeps what it received, and it can send requests to the client.
 */
public class PbxServer implements SipListener {

	protected final SipStack stack;

	protected final SipProvider provider;

	protected final AddressFactory addressFactory;

	protected final HeaderFactory headerFactory;

	protected final MessageFactory messageFactory;

	/** The requests received, in order. */
	public final BlockingQueue<Request> received = new LinkedBlockingQueue<Request>();

	/** Users of request URIs that are refused with 403. */
	public final Set<String> refused = new CopyOnWriteArraySet<String>();

	private final int port;

	/** The Contact of the last REGISTER with Expires above 0: where the client listens. */
	protected volatile SipURI clientContact;

	public PbxServer() throws Exception {
		DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		port = probe.getLocalPort();
		probe.close();
		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "pbx-" + port);
		properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
		properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
		stack = factory.createSipStack(properties);
		addressFactory = factory.createAddressFactory();
		headerFactory = factory.createHeaderFactory();
		messageFactory = factory.createMessageFactory();
		provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP));
		provider.addSipListener(this);
	}

	public int getPort() {
		return port;
	}

	/** The next request received with the method, within the timeout; null if none came. */
	public Request next(String method, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		Request request;
		do {
			request = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		} while (request != null && !method.equals(request.getMethod()));
		return request;
	}

	public void stop() {
		stack.stop();
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		received.add(request);
		try {
			ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
					: provider.getNewServerTransaction(request);
			transaction.sendResponse(answer(request));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer to a request, made from what the request holds. */
	protected Response answer(Request request) throws Exception {
		String user = ((SipURI) request.getRequestURI()).getUser();
		if (user == null) {
			user = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
		}
		if (user != null && refused.contains(user)) {
			return messageFactory.createResponse(Response.FORBIDDEN, request);
		}
		Response response = messageFactory.createResponse(Response.OK, request);
		ExpiresHeader expires = (ExpiresHeader) request.getHeader(ExpiresHeader.NAME);
		if (expires != null) {
			response.addHeader(expires);
		}
		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		if (Request.REGISTER.equals(request.getMethod()) && contact != null) {
			response.addHeader(contact);
			if (expires == null || expires.getExpires() > 0) {
				clientContact = (SipURI) contact.getAddress().getURI();
			}
		}
		return response;
	}

	/**
	 * Sends a request to the client where it registered, from the given URI; the content, when
	 * given, is "type/subtype".
	 */
	public ClientTransaction send(String method, String from, String event, String contentType, String content)
			throws Exception {
		SipURI target = (SipURI) clientContact.clone();
		List<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(headerFactory.createViaHeader("127.0.0.1", port, ListeningPoint.UDP, null));
		Request request = messageFactory.createRequest(target, method, provider.getNewCallId(),
				headerFactory.createCSeqHeader(1L, method),
				headerFactory.createFromHeader(addressFactory.createAddress(from), Long.toHexString(System.nanoTime())),
				headerFactory.createToHeader(addressFactory.createAddress(target), null), via,
				headerFactory.createMaxForwardsHeader(70));
		SipURI contact = addressFactory.createSipURI("pbx", "127.0.0.1");
		contact.setPort(port);
		request.addHeader(headerFactory.createContactHeader(addressFactory.createAddress(contact)));
		if (event != null) {
			request.addHeader(headerFactory.createEventHeader(event));
			request.addHeader(headerFactory.createSubscriptionStateHeader("active"));
		}
		if (content != null) {
			String[] type = contentType.split("/");
			request.setContent(content, headerFactory.createContentTypeHeader(type[0], type[1]));
		}
		ClientTransaction transaction = provider.getNewClientTransaction(request);
		transaction.sendRequest();
		return transaction;
	}

	@Override
	public void processResponse(ResponseEvent event) {
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
