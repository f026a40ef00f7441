/*
 * Wraps a DatagramPacket together with the array it was built on; RtpSocket sends and receives
 * through the package-private packet.
 */
package com.jalreto.io.net.rtp.transport;

import java.net.DatagramPacket;

/**
 * A datagram of an RtpSocket, addressed to the socket's remote side. It keeps the buffer that it
 * was made with, to go back to after sending other data or receiving.
 */
public class RtpDatagram {

	final DatagramPacket packet;

	private final byte[] buffer;

	RtpDatagram(DatagramPacket packet) {
		this.packet = packet;
		this.buffer = packet.getData();
	}

	public byte[] getData() {
		return packet.getData();
	}

	public int getLength() {
		return packet.getLength();
	}

	/**
	 * Goes back to the whole buffer that the datagram was made with.
	 */
	public void reset() {
		// A receive shrinks the packet's length to the size received, so setting the original
		// array back restores its full length for the next receive.
		packet.setData(buffer);
	}

	public void setData(byte[] data, int length) {
		packet.setData(data, 0, length);
	}
}
