/*
 * Stateless static helpers for the audio code. setAudioRoute reaches the AudioManager through the
 * application context, so it needs no Activity.
 */
package com.jalreto.mcclient.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

import com.jalreto.util.CommonUtils;

/**
 * Helpers of the AudioHandler: the audio mode of a call, Bluetooth checks and the audio route.
 */
public final class AudioUtils {

	private AudioUtils() {
	}

	/**
	 * The mode of a call's audio: the client's calls are VoIP calls, so in-communication.
	 */
	public static int getCallMode() {
		return AudioManager.MODE_IN_COMMUNICATION;
	}

	/**
	 * True for an audio or video device class, such as a headset, hands-free kit or car kit.
	 */
	public static boolean isAudioDevice(BluetoothDevice device) {
		// A null device, or a device without a class, counts as no audio device.
		final BluetoothClass deviceClass = device == null ? null : device.getBluetoothClass();
		return deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
	}

	public static boolean isBluetoothSupported() {
		// A null default adapter means the device has no Bluetooth hardware.
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	/**
	 * DEFAULT gives the route back to the system: Bluetooth SCO is ended if it is on.
	 */
	public static void setAudioRoute(AudioRoute audioRoute) {
		final AudioManager audioManager = (AudioManager) CommonUtils.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		// SCO is switched off before it is stopped; when it is already off, nothing changes.
		if (audioManager.isBluetoothScoOn()) {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
	}
}
