package com.jalreto.mcclient.media;

import com.jalreto.util.CommonUtils;

/**
 * Applies a gain from a device-specific gain table to microphone samples,
 * optionally backing the gain off to prevent clipping.
 *
 */
public final class MicGainControl
{
    private static final String TAG = "MicGainControl";

    /**
     * The number of recent sample magnitudes that are averaged.
     */
    private static final int WINDOW_SIZE = 8000;

    /* gain table controller */

    private static final double[] GAIN_TABLE_NORMAL = {
    	0.50119,
		0.59566,
		0.70795,
		0.8414,
		1.0,
		1.1885,
		1.41254,
		1.6788,
		1.99526
    };

    /**
     * The only table with 14 entries; the others have 9. Index 4 is unity gain in both NORMAL and
     * WIDE.
     */
    private static final double[] GAIN_TABLE_WIDE = {
    	0.50119,
		0.59566,
		0.70795,
		0.8414,
		1.0,
		1.1885,
		1.41254,
		1.6788,
		1.99526,
		2.81838,
		3.98107,
		5.62341,
		7.94328,
		11.22018
    };
    

   private static final double[] GAIN_TABLE_LOW = {
		0.12589,
		0.17782,
		0.25118,
		0.35481,
		0.42169,
		0.50119,
		0.59566,
		0.70795,
		0.8414
    };

   private static final double[] GAIN_TABLE_HIGH = {
	    1.99526,
	    2.37137,
		2.81838,
		3.34965,
		3.98107,
		4.73151,
		5.62341,
	    6.68344,
		7.94328
    };

    // Window for calculating the DC average from selection of audio samples
    private final short[] window = new short[WINDOW_SIZE];

    private int windowPos;

    /**
     * The sum of absolute values over the window. At most 8000 * 32768 = 262,144,000, which fits
     * in an int.
     */
    private int windowSum;


    private final boolean preventClipping;
    private final int clipLimit;

    private double [] gainTable;

    protected MicGainControl() {
    	// Checked in order: wide first, then low, then high; NORMAL applies when none match.
    	if (CommonUtils.usesWideGainTable()) {
			gainTable = GAIN_TABLE_WIDE;
		} else if (CommonUtils.isLowGainModel() || CommonUtils.isLowGainVariant()) {
			gainTable = GAIN_TABLE_LOW;
		} else if (CommonUtils.usesHighGainTable()) {
			gainTable = GAIN_TABLE_HIGH;
		} else {
    		gainTable = GAIN_TABLE_NORMAL;
    	}
  	
        preventClipping = AudioConfig.isClippingPreventionEnabled();
        clipLimit = AudioConfig.getClipLimit();

        this.windowPos = 0;
        this.windowSum = 0;
    }

    /**
     * idx must be a valid index for the selected table.
     */
    private double gainAt(int idx) {
   		return gainTable[idx];
    }

    private short applyGainWithClipping(short s, int gainTableIndex, int gainBackoffRange, int loopLimit) {
        short result;

        try {
            // A circular window: once it wraps, the oldest magnitude is subtracted before it is
            // overwritten.
            if (windowPos >= WINDOW_SIZE) {
                windowPos -= WINDOW_SIZE;
            }
            windowSum -= Math.abs(window[windowPos]);

            window[windowPos++] = s;
            windowSum += Math.abs(s);

            // Always divides by the full window size, so the average starts low. For example, 800
            // samples of magnitude 1000 give 800,000 / 8000 = 100.
            int dcAverage = windowSum / WINDOW_SIZE;

            int gti;

            if (dcAverage * gainTable[gainTableIndex] < clipLimit) {
                gti = gainTableIndex;
            } else {
                gti = gainTableIndex;

                //If this gain is too loud, step down to a lower gain within
                //the backoff range and the loop limit.
                int i = 0;
                // Steps down while the scaled average reaches clipLimit: at most gbr steps,
                // fewer than ll, and never below index 0. The index reached on the final step is
                // not checked again.
                while (i < gainBackoffRange && i < loopLimit && gti > 0) {
                	if (dcAverage * gainTable[gti] < clipLimit) break;
                    i++;
                    gti--;
                }
            }

            result = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s * gainTable[gti]));
            
        } catch (Exception ex) {
        	// Any exception, such as an index out of range, is logged and the sample passes
        	// through unchanged.
        	String msg = "Exception when trying to apply gain with clipping prevention: ";
        	CommonUtils.logError(TAG, msg, ex);
        	result = s;
        }

        return result;
    }

    /**
     * Apply the current gain setting to the input sample
     * 
     * @param s The input sample
     * @param gti The index into the gain table
     * @param gbr The maximum number of gain steps to back off
     * @param ll The limit on back off steps
     */
    protected final short applyGain(short s, int gti, int gbr, int ll) {
        // gti must fit the selected table: 0-13 for wide, 0-8 otherwise.
        if (preventClipping) {
            return applyGainWithClipping(s, gti, gbr, ll);
        } else {
            return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s * gainTable[gti]));
        }
    }
}
