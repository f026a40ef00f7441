/*
 * One thread per session reuses a single datagram and payload array for every packet. The loop
 * ends only through an IOException, such as a closed socket, or a GeneralSecurityException; either
 * is logged.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.io.net.rtp.transport.RtpDatagram;
import com.jalreto.io.net.rtp.transport.RtpSocket;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Receives the RTP packets of a session until its socket is closed, unprotects them when SRTP is
 * on, and writes each payload into the session's receive stream by its sequence number.
 */
public class PacketReceiver extends Thread {

	private final RtpSession session;

	public PacketReceiver(RtpSession session) {
		super("RtpPacketReceiver");
		this.session = session;
	}

	@Override
	public void run() {
		final RtpSocket socket = session.rawSocket;
		final RtpDatagram datagram = socket.createDatagram(new byte[session.bufferSize], session.bufferSize);
		final byte[] payload = new byte[session.bufferSize];
		try {
			while (true) {
				datagram.reset();
				socket.receiveDatagram(datagram);
				final byte[] data = datagram.getData();
				// with SRTP on, a packet whose tag does not match has length -1 and is dropped
				final int length = AppConfig.isSrtpEnabled() ? session.receiveSrtp.unprotect(data, datagram.getLength())
						: datagram.getLength();
				// The fixed header, the CSRC list and, with the X bit, the header extension.
				int header = 12 + 4 * (data[0] & 0x0F);
				// Example: a byte 0 of 0x91 has one CSRC, so a 16-byte header, and the X bit. An
				// extension length of 2 words at bytes 18 and 19 makes the header 16 + 4 + 8 = 28.
				// The length test keeps that length word inside the packet.
				if ((data[0] & 0x10) != 0 && length > header + 4) {
					header += 4 + 4 * (((data[header + 2] & 0xFF) << 8) | (data[header + 3] & 0xFF));
				}
				// Packets with no payload, and SRTP failures with length -1, are skipped.
				if (length > header) {
					System.arraycopy(data, header, payload, 0, length - header);
					// The sequence number is bytes 2 and 3, high byte first.
					session.receiveStream.write(((data[2] & 0xFF) << 8) | (data[3] & 0xFF), payload, length - header);
				}
			}
		} catch (IOException | GeneralSecurityException e) {
			if (com.jalreto.stack.gov.nist.a.c.a)
				CommonUtils.getLogger().log(1, "PacketReceiver stopped: " + e.toString());
		}
	}
}
