/*
 * Named audio states of a call: idle, ringing, earpiece, speaker or unknown.
 */
package com.jalreto.mcclient.media;

public enum CallAudioState {
	CALL_EARPIECE, CALL_SPEAKER, CALL_UNKNOWN, IDLE, RINGING
}
