/*
 * The constructor starts the echo thread, which runs until stop closes the socket. The thread
 * reads echoSrtp for every packet, so keyEcho, called for each answered INVITE and each 2xx to its
 * own INVITE, can switch the echo between plain RTP and SRTP during a call. An incoming INVITE
 * without a To tag sets callId, from, to and target, which bye uses. invite sets only callId and
 * from, and processResponse fills in to and target before it sends the ACK. So cancel needs an
 * earlier invite, and bye needs a call set up in one of these ways.
 */
package com.jalreto.stubs.pbx;

import com.jalreto.mcclient.media.stack.SrtpHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for the calls of the enterprise PBX, a host program that is not rebuilt here: the
 * PbxServer that also answers an INVITE to a number of its refuse list with 403 and any other
 * INVITE with 180 and, 200 ms later, 200 with an SDP answer (the first format of the offer, the
 * direction that answers the offer's, its own RTP port), answers a re-INVITE the same way, keeps
 * the ACKs, and echoes every RTP packet it receives to its sender. A call whose SDP of the client
 * is RTP/SAVP gets RTP/SAVP with a key of its own: the echo unprotects each packet with the
 * client's key (one whose tag does not match is dropped) and protects it with its own.
 * It can call the client (invite), give the call up (cancel) and end it (bye), and it keeps the
 * responses it got.
 */
public class PbxCallServer extends PbxServer {

	private static final Pattern FORMAT = Pattern.compile("m=audio \\d+ \\S+ (\\d+)");

	private static final Pattern CRYPTO = Pattern.compile("a=crypto:(.+)");

	/** Set: its own INVITE offers RTP/SAVP with its key. */
	public volatile boolean srtp;

	/** Its SRTP master key and salt, in base64. */
	private final String key;

	/** The echo's SRTP: the client's key unprotects, its own key protects; null with plain RTP. */
	private volatile SrtpHandler[] echoSrtp;

	/** The responses to the requests that it sent, in order. */
	public final BlockingQueue<Response> responses = new LinkedBlockingQueue<Response>();

	private final DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress());

	/** The call: its Call-ID, and the From, To and request URI of the requests that it sends in it. */
	private volatile CallIdHeader callId;

	private volatile FromHeader from;

	private volatile ToHeader to;

	private volatile URI target;

	private volatile ClientTransaction invite;

	private long cseq = 100;

	public PbxCallServer() throws Exception {
		byte[] master = new byte[30];
		new SecureRandom().nextBytes(master);
		key = Base64.getEncoder().encodeToString(master);
		new Thread("PbxRtpEcho") {
			@Override
			public void run() {
				DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
				try {
					while (true) {
						packet.setLength(2048);
						rtp.receive(packet);
						SrtpHandler[] handlers = echoSrtp;
						if (handlers == null) {
							rtp.send(packet);
						} else if (handlers[0].unprotect(packet.getData(), packet.getLength()) > 0) {
							packet.setLength(handlers[1].protect(packet.getData(), packet.getLength() - 10));
							rtp.send(packet);
						}
					}
				} catch (IOException | GeneralSecurityException e) {
					// closed
				}
			}
		}.start();
	}

	@Override
	public void stop() {
		rtp.close();
		super.stop();
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		if (Request.ACK.equals(request.getMethod())) {
			received.add(request);
		} else if (Request.INVITE.equals(request.getMethod())) {
			received.add(request);
			try {
				ServerTransaction transaction = provider.getNewServerTransaction(request);
				ToHeader invited = (ToHeader) request.getHeader(ToHeader.NAME);
				Response answer = answer(request);
				if (answer.getStatusCode() == Response.FORBIDDEN) {
					transaction.sendResponse(answer);
					return;
				}
				if (invited.getTag() == null) {
					FromHeader caller = (FromHeader) request.getHeader(FromHeader.NAME);
					callId = (CallIdHeader) request.getHeader(CallIdHeader.NAME);
					from = headerFactory.createFromHeader(invited.getAddress(), Long.toHexString(System.nanoTime()));
					to = headerFactory.createToHeader(caller.getAddress(), caller.getTag());
					target = ((ContactHeader) request.getHeader(ContactHeader.NAME)).getAddress().getURI();
					transaction.sendResponse(response(Response.RINGING, request));
					// the callee rings for a moment
					Thread.sleep(200);
				}
				Response ok = response(Response.OK, request);
				String offer = new String(request.getRawContent(), "UTF-8");
				ok.setContent(sdp(offer), headerFactory.createContentTypeHeader("application", "sdp"));
				keyEcho(offer);
				transaction.sendResponse(ok);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		} else {
			super.processRequest(event);
		}
	}

	/** A response to the INVITE from the PBX's side of the call. */
	private Response response(int status, Request request) throws Exception {
		Response response = messageFactory.createResponse(status, request);
		if (((ToHeader) request.getHeader(ToHeader.NAME)).getTag() == null) {
			((ToHeader) response.getHeader(ToHeader.NAME)).setTag(from.getTag());
		}
		response.addHeader(contact());
		return response;
	}

	private ContactHeader contact() throws Exception {
		SipURI contact = addressFactory.createSipURI("pbx", "127.0.0.1");
		contact.setPort(getPort());
		return headerFactory.createContactHeader(addressFactory.createAddress(contact));
	}

	/**
	 * The SDP that answers the offer (or, without one, offers G.711) with the echo port; RTP/SAVP
	 * with its key answers an RTP/SAVP offer (or, without one, is offered when srtp is set).
	 */
	private String sdp(String offer) {
		Matcher format = FORMAT.matcher(offer);
		String direction = offer.contains("a=sendonly") ? "recvonly" : offer.contains("a=recvonly") ? "sendonly" : "sendrecv";
		boolean savp = offer.isEmpty() ? srtp : offer.contains(" RTP/SAVP ");
		return "v=0\r\no=pbx 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtp.getLocalPort()
				+ (savp ? " RTP/SAVP " : " RTP/AVP ") + (format.find() ? format.group(1) : "0 8") + "\r\n"
				+ (savp ? "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:" + key + "\r\n" : "") + "a=" + direction + "\r\n";
	}

	/** Keys the echo's SRTP from the client's SDP when that is RTP/SAVP with a crypto attribute. */
	private void keyEcho(String client) throws GeneralSecurityException {
		Matcher crypto = CRYPTO.matcher(client);
		SrtpHandler[] handlers = null;
		if (client.contains(" RTP/SAVP ") && crypto.find()) {
			handlers = new SrtpHandler[] { new SrtpHandler(), new SrtpHandler() };
			handlers[0].setKey(crypto.group(1));
			handlers[1].setKey("1 AES_CM_128_HMAC_SHA1_80 inline:" + key);
		}
		echoSrtp = handlers;
	}

	/** Calls the client from the URI with a G.711 offer, RTP/SAVP when srtp is set. */
	public void invite(String caller) throws Exception {
		invite = send(Request.INVITE, caller, null, "application/sdp", sdp(""));
		Request request = invite.getRequest();
		callId = (CallIdHeader) request.getHeader(CallIdHeader.NAME);
		from = (FromHeader) request.getHeader(FromHeader.NAME);
	}

	/** Gives up its INVITE with a CANCEL. */
	public void cancel() throws Exception {
		provider.getNewClientTransaction(invite.createCancel()).sendRequest();
	}

	/** Ends the call with a BYE. */
	public void bye() throws Exception {
		List<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(headerFactory.createViaHeader("127.0.0.1", getPort(), ListeningPoint.UDP, null));
		Request bye = messageFactory.createRequest(target, Request.BYE, callId, headerFactory.createCSeqHeader(cseq++, Request.BYE),
				(FromHeader) from.clone(), (ToHeader) to.clone(), via, headerFactory.createMaxForwardsHeader(70));
		provider.getNewClientTransaction(bye).sendRequest();
	}

	/** Keeps each response; a 2xx to its INVITE makes the call and is acknowledged. */
	@Override
	public void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		responses.add(response);
		CSeqHeader sequence = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
		if (Request.INVITE.equals(sequence.getMethod()) && response.getStatusCode() / 100 == 2) {
			try {
				to = (ToHeader) response.getHeader(ToHeader.NAME);
				target = ((ContactHeader) response.getHeader(ContactHeader.NAME)).getAddress().getURI();
				keyEcho(new String(response.getRawContent(), "UTF-8"));
				List<ViaHeader> via = new ArrayList<ViaHeader>();
				via.add(headerFactory.createViaHeader("127.0.0.1", getPort(), ListeningPoint.UDP, null));
				provider.sendRequest(messageFactory.createRequest(target, Request.ACK, callId,
						headerFactory.createCSeqHeader(sequence.getSeqNumber(), Request.ACK), from, to, via,
						headerFactory.createMaxForwardsHeader(70)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
