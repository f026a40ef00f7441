/*
 * start marks the oldest byte and count the bytes held; both indexes wrap modulo the capacity.
 */
package com.jalreto.mcclient.media;

/**
 * A first-in first-out byte buffer of fixed capacity. A write that does not fit throws and
 * leaves the buffer as it was. Callers lock the buffer object.
 */
public class RingBuffer {

	private final byte[] data;

	private int start;

	private int count;

	public RingBuffer(int capacity) {
		this.data = new byte[capacity];
	}

	public int available() {
		return count;
	}

	public int read(byte[] buffer, int offset, int length) {
		// Returns fewer bytes than asked when fewer are held, and 0 when empty.
		final int read = Math.min(length, count);
		for (int i = 0; i < read; i++) {
			// With capacity 8, start 6 and count 3, bytes come from 6, 7 and 0, and start becomes
			// 1.
			buffer[offset + i] = data[(start + i) % data.length];
		}
		start = (start + read) % data.length;
		count -= read;
		return read;
	}

	public void write(byte[] buffer, int offset, int length) {
		if (length > data.length - count) {
			throw new IllegalStateException("RingBuffer overflow: " + length + " bytes, " + (data.length - count) + " free");
		}
		for (int i = 0; i < length; i++) {
			data[(start + count + i) % data.length] = buffer[offset + i];
		}
		count += length;
	}
}
