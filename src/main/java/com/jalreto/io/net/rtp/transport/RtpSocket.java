/*
 * Holds one unconnected DatagramSocket, bound at construction, and a fixed remote address;
 * createDatagram stamps that address on every packet, so sendDatagram needs no target.
 */
package com.jalreto.io.net.rtp.transport;

import com.jalreto.io.socket.options.qos.SocketOptions;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * The UDP socket of an RTP session: bound to the local port, sending to the remote address and
 * port, and receiving from any sender.
 */
public class RtpSocket implements RtpTransport, SocketOptions {

	private final DatagramSocket socket;

	private final InetSocketAddress remote;

	public RtpSocket(String remoteHost, int remotePort, int localPort) throws IOException {
		this.remote = new InetSocketAddress(remoteHost, remotePort);
		// Binds on every local address; a port already in use throws SocketException, an
		// IOException, so the constructor fails.
		this.socket = new DatagramSocket(localPort);
	}

	public void close() throws IOException {
		socket.close();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public RtpDatagram createDatagram(byte[] data, int length) {
		// length must not exceed data.length, or DatagramPacket throws IllegalArgumentException;
		// the packet uses data itself as its buffer.
		return new RtpDatagram(new DatagramPacket(data, length, remote));
	}

	public void sendDatagram(RtpDatagram rtpDatagram) throws IOException {
		socket.send(rtpDatagram.packet);
	}

	/**
	 * Waits for the next datagram; it throws once the socket is closed.
	 */
	public void receiveDatagram(RtpDatagram rtpDatagram) throws IOException {
		socket.receive(rtpDatagram.packet);
	}

	@Override
	public void setTrafficClass(int trafficClass) throws SocketException {
		socket.setTrafficClass(trafficClass);
	}
}
