/*
 * Mutable holder pairing a frame's raw audio bytes with an integer state.
 */
package com.jalreto.mcclient.media;

public class AudioFrame {

	public byte[] data;

	public int state;
}
