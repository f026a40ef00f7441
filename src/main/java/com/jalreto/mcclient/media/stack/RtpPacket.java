/*
 * Only one packet is tracked: obtain() reuses the free one when its array is large enough and
 * marks the result in use, and recycle() makes it free again. Obtaining twice without recycling
 * leaves the first packet out of the pool.
 */
package com.jalreto.mcclient.media.stack;

/**
 * An RTP packet to send: the 12-byte header and the payload, with room behind them for the SRTP
 * authentication tag. Packets come from a pool of one: obtain() hands it out and recycle() takes
 * it back once it was sent.
 */
public class RtpPacket {

	private static final int HEADER_LENGTH = 12;

	private static final int TAG_ROOM = 10;

	private static RtpPacket free;

	private static RtpPacket inUse;

	private final byte[] data;

	private int length;

	private RtpPacket(int size) {
		this.data = new byte[size];
	}

	public static synchronized RtpPacket obtain(int payloadLength) {
		// For 160 payload bytes, the array is 12 + 160 + 10 = 182.
		final int size = HEADER_LENGTH + payloadLength + TAG_ROOM;
		final RtpPacket packet = free != null && free.data.length >= size ? free : new RtpPacket(size);
		free = null;
		inUse = packet;
		return packet;
	}

	public static synchronized void recycle() {
		if (inUse != null) {
			free = inUse;
			inUse = null;
		}
	}

	/**
	 * Writes an RTP version 2 header without padding, extension or CSRC, then the payload.
	 */
	public void set(int payloadType, int sequence, int timestamp, int ssrc, byte[] payload, int payloadLength) {
		data[0] = (byte) 0x80;
		data[1] = (byte) (payloadType & 0x7F);
		data[2] = (byte) (sequence >> 8);
		data[3] = (byte) sequence;
		for (int i = 0; i < 4; i++) {
			data[4 + i] = (byte) (timestamp >>> (24 - 8 * i));
			data[8 + i] = (byte) (ssrc >>> (24 - 8 * i));
		}
		System.arraycopy(payload, 0, data, HEADER_LENGTH, payloadLength);
		// The length covers header and payload but not the tag room.
		length = HEADER_LENGTH + payloadLength;
	}

	public int getLength() {
		return length;
	}

	public byte[] getPayload() {
		// Returns the whole array: the header from 0 and the payload from 12, with only
		// getLength() bytes set.
		return data;
	}
}
