/*
 * Subclasses supply the socket, the sending and the receiver thread. This class keys SRTP, picks
 * the codec and makes the jitter-buffered receive stream in initSession(), then wires receiver,
 * player and microphone in startAudio(). One AudioProcessing instance, made only when AEC is on,
 * goes to both the receive stream and the recorder, so echo cancellation sees far-end and near-end
 * audio.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.io.net.rtp.transport.RtpSocket;
import com.jalreto.io.net.rtp.transport.RtpTransport;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.media.AudioBufferSource;
import com.jalreto.mcclient.media.AudioMixer;
import com.jalreto.mcclient.media.AudioPlayer;
import com.jalreto.mcclient.media.AudioProcessing;
import com.jalreto.mcclient.media.JitterBufferInputStream;
import com.jalreto.mcclient.media.MediaParams;
import com.jalreto.mcclient.media.MicCapture;
import com.jalreto.mcclient.media.RtpRecorderOutputStream;
import com.jalreto.mcclient.media.RtpStats;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.util.CommonUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.sdp.SdpParseException;

/**
 * The RTP audio of a call: the parameters that its SDP gave, the socket that a subclass opens,
 * the stream that received audio goes into and the threads that play it and send the microphone.
 * A call starts it with startAudio() once the call is up, and ends it with stopAudio().
 */
public abstract class RtpSession {

	public byte[] buffer;

	public int bufferSize;

	public String connectedHost;

	public int localPort;

	public MediaParams mediaParams;

	public int mediaType;

	public PacketReceiver packetReceiver;

	public int payloadType;

	public RtpSocket rawSocket;

	public String remoteHost;

	public int remotePort;

	public c_2 sdpParams;

	public int sessionId;

	public RtpStats stats;

	/**
	 * The received audio: PacketReceiver writes it, the AudioPlayer reads it.
	 */
	public JitterBufferInputStream receiveStream;

	/**
	 * With SRTP on, unprotects the packets received with the other side's key.
	 */
	public final SrtpHandler receiveSrtp = new SrtpHandler();

	/**
	 * Null when AEC is off; RtpRecorderOutputStream then skips echo cancellation.
	 */
	private final AudioProcessing audioProcessing = AppConfig.isAecEnabled() ? new AudioProcessing() : null;

	/**
	 * Set by startAudio(); stopAudio() halts it but keeps the reference.
	 */
	private AudioPlayer player;

	public RtpSession(int sessionId, int localPort, String remoteHost, int remotePort, int payloadType,
			MediaParams mediaParams, c_2 sdpParams, int mediaType, int bufferSize) {
		this.sessionId = sessionId;
		this.localPort = localPort;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.payloadType = payloadType;
		this.mediaParams = mediaParams;
		this.sdpParams = sdpParams;
		this.mediaType = mediaType;
		this.bufferSize = bufferSize;
		this.stats = new RtpStats();
	}

	/**
	 * Refuses to send on a socket that stopAudio() has closed.
	 */
	public void checkSocket() throws RtpException {
		// A socket never opened counts as closed.
		if (rawSocket == null || rawSocket.isClosed())
			throw new RtpException("RTP socket is closed");
	}

	public abstract RtpTransport getRtpSocket();

	/**
	 * Makes the datagram buffer and sets the codec for the payload type. With SRTP on, it keys
	 * SrtpHandler from the crypto attribute of our SDP and receiveSrtp from that of the other side's.
	 */
	public void initSession() throws IOException {
		buffer = new byte[bufferSize];
		// The codec flag is static in AudioMixer, so it applies to all sessions at once.
		AudioMixer.setPayloadType(payloadType);
		if (AppConfig.isSrtpEnabled()) {
			// Both key failures become IOException, so callers of initSession() handle one
			// exception type.
			try {
				SrtpHandler.getInstance().setKey(sdpParams.getCryptoKey());
				receiveSrtp.setKey(sdpParams.getRemoteCryptoKey());
			} catch (GeneralSecurityException e) {
				throw new IOException("No SRTP key: " + e.getMessage(), e);
			} catch (SdpParseException e) {
				throw new IOException(e);
			}
		}
		// Made once; a later initSession() keeps the same stream and its buffered frames.
		if (receiveStream == null) {
			final int frame = AppConfig.getDefaultFrame();
			// The jitter buffer holds 20 frames of the configured size, and AudioBufferSource
			// plays from two behind the first packet.
			receiveStream = new JitterBufferInputStream(new AudioBufferSource(frame, 20), "rtp" + sessionId, frame, audioProcessing);
		}
	}

	public abstract void sendRtpPacket(RtpPacket rtpPacket) throws RtpException, IOException;

	public abstract void startPacketReceiver() throws RtpException;

	public abstract void updateSdpData(int sessionId, int localPort, String remoteHost, int remotePort, int payloadType,
			MediaParams mediaParams, c_2 sdpParams, int mediaId, int bufferSize) throws IOException;

	/**
	 * Starts receiving, playing the received audio and sending the microphone's.
	 */
	public void startAudio() throws RtpException {
		// initSession() must have run first, since the player reads receiveStream. The receiver
		// starts before the player and microphone, so arriving audio has a place to go.
		startPacketReceiver();
		player = new AudioPlayer(receiveStream);
		player.start();
		// MicCapture.start() stops any capture already running, so only the newest session sends
		// microphone audio.
		MicCapture.getInstance().start(new RtpRecorderOutputStream(this, audioProcessing));
	}

	/**
	 * Stops the microphone and the playback, and closes the socket, which ends the receiver.
	 */
	public void stopAudio() {
		// The microphone stops first, so no more packets are sent. Then the socket closes, which
		// makes the receiver's blocking receive fail and its thread end.
		MicCapture.getInstance().stop();
		if (player != null)
			player.halt();
		try {
			if (rawSocket != null)
				rawSocket.close();
		} catch (IOException e) {
			if (com.jalreto.stack.gov.nist.a.c.a)
				CommonUtils.getLogger().log(4, "IOException closing RTP socket: " + e.toString());
		}
	}
}
