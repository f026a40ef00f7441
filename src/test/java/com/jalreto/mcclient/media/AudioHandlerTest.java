/*
 * Takes the singleton AudioHandler through ringing, an active call with speaker toggles, and then
 * idle, reading each effect back from the shadowed AudioManager and Vibrator. release runs in
 * finally, so the singleton is let go even when an assert fails.
 */
package com.jalreto.mcclient.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.jalreto.mcclient.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AudioHandlerTest {

	@Test
	public void ringingThenCallWithSpeakerThenIdle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Vibrate-when-ringing is switched on, so ringing is expected to vibrate.
		Settings.System.putInt(app.getContentResolver(), "vibrate_when_ringing", 1);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		AudioHandler handler = AudioHandler.getInstance(app);
		try {
			handler.setRinging();
			assertEquals(AudioManager.MODE_RINGTONE, audioManager.getMode());
			assertEquals(AudioManager.STREAM_RING, shadowOf(audioManager).getLastAudioFocusRequest().streamType);
			// Vibration is not seen at once, so the loop polls every 20 ms for up to 50 tries,
			// about one second, before the assert.
			for (int wait = 0; wait < 50 && !shadowOf(vibrator).isVibrating(); wait++)
				Thread.sleep(20);
			assertTrue(shadowOf(vibrator).isVibrating());

			handler.setCallActive();
			assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
			// Call audio requests focus on the voice call stream, and the speaker starts off.
			assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(audioManager).getLastAudioFocusRequest().streamType);
			assertFalse(audioManager.isSpeakerphoneOn());

			handler.setSpeakerphoneOn(true);
			assertTrue(audioManager.isSpeakerphoneOn());
			handler.setSpeakerphoneOn(false);
			assertFalse(audioManager.isSpeakerphoneOn());
			// The speaker is left on here so that setIdle can be seen to turn it off and clear the
			// request.
			handler.setSpeakerphoneOn(true);

			handler.setIdle();
			assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
			assertFalse(audioManager.isSpeakerphoneOn());
			assertFalse(handler.isSpeakerphoneRequested());
		} finally {
			AudioHandler.release();
		}
	}
}
