/*
 * Each test writes the default shared preferences before it constructs a MicGainControl, then
 * checks the short that applyGain returns for the same 8, 8, 8 arguments. The first test feeds a
 * steady level through many windows and expects the gain the limit allows. The second expects
 * samples pushed past the 16-bit range to saturate instead of wrapping, with clipping prevention
 * both off and on.
 */
package com.jalreto.mcclient.media;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.jalreto.mcclient.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MicGainControlTest {

	/** The mean over the window stays the level of a steady input. */
	@Test
	public void steadyInputKeepsItsGainOverManyWindows() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("clipping_prevention", true).putString("clip_limit", "2500").commit();
		MicGainControl gainControl = new MicGainControl();
		short gained = 0;
		// 40000 calls with the same sample, so the returned value reflects many full windows and
		// not only the first ones.
		for (int i = 0; i < 5 * 8000; i++)
			gained = gainControl.applyGain((short) 1000, 8, 8, 8);
		// Gain 1.99526 of the normal table: 1000 * 1.99526 stays under the limit of 2500.
		assertEquals(1995, gained);
	}

	@Test
	public void loudSamplesAreClampedNotWrapped() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("clipping_prevention", false).commit();
		MicGainControl gainControl = new MicGainControl();
		// 30000 times a gain near 2 is about 59858, beyond 32767; the result must stop at
		// Short.MAX_VALUE, and for -30000 at Short.MIN_VALUE, where wrapping would flip the sign.
		assertEquals(Short.MAX_VALUE, gainControl.applyGain((short) 30000, 8, 8, 8));
		assertEquals(Short.MIN_VALUE, gainControl.applyGain((short) -30000, 8, 8, 8));
		// with clipping prevention, one loud sample leaves the window's average low: full gain
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("clipping_prevention", true).putString("clip_limit", "2500").commit();
		// A new instance holds only this one sample in its window, so the mean stays under 2500
		// and the full gain still applies, which again pushes the output to the 16-bit maximum.
		assertEquals(Short.MAX_VALUE, new MicGainControl().applyGain((short) 30000, 8, 8, 8));
	}
}
