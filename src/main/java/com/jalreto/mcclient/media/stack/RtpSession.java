package com.jalreto.mcclient.media.stack;

import com.jalreto.io.net.rtp.transport.RtpSocket;
import com.jalreto.io.net.rtp.transport.RtpTransport;
import com.jalreto.mcclient.media.MediaParams;
import com.jalreto.mcclient.media.RtpStats;
import com.jalreto.stack.gov.nist.siplite.c_2;
import java.io.IOException;

public class RtpSession {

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

	public RtpSession(int value, int value2, String text, int value3, int value4, MediaParams mediaParams, c_2 param, int value5, int value6) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public void checkSocket() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public RtpTransport getRtpSocket2() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public void initSession() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public void sendRtpPacket(RtpPacket rtpPacket) throws RtpException, IOException {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public void startPacketReceiver() throws RtpException {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public void updateSdpData(int value, int value2, String text, int value3, int value4, MediaParams mediaParams, c_2 param, int value5, int value6) throws IOException {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
