/*
 * Each getter reads the default SharedPreferences afresh, so a change in the settings applies on
 * the next call.
 */
package com.jalreto.mcclient.media;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalreto.util.CommonUtils;

/**
 * The microphone's clipping prevention settings, read from the default SharedPreferences on every
 * call, numbers stored as text like AppConfig's.
 */
public final class AudioConfig {

	private static final int DEFAULT_CLIP_LIMIT = 8000;

	private AudioConfig() {
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(CommonUtils.getAppContext());
	}

	/**
	 * The mean sample magnitude, after gain, from which the gain backs off.
	 */
	public static int getClipLimit() {
		try {
			// The stored text is trimmed and parsed; a value such as "abc" that is no number gives
			// 8000.
			return Integer.parseInt(getPreferences().getString("clip_limit", String.valueOf(DEFAULT_CLIP_LIMIT)).trim());
		} catch (NumberFormatException e) {
			return DEFAULT_CLIP_LIMIT;
		}
	}

	public static boolean isClippingPreventionEnabled() {
		// Off unless the setting was stored as true.
		return getPreferences().getBoolean("clipping_prevention", false);
	}
}
