/*
 * Detects a SIM card change by comparing the serial reported by TelephonyManager with the serial
 * stored in AppConfig. checkSimSwitch sets a one-shot flag when isSimChanged reports a change, and
 * consumeSwitchFlag returns that flag and clears it, so each change is seen once.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.gui.settings.ContactDataCleaner;
import com.jalreto.util.CommonUtils;

public final class SIMSwitchControl {

    private static final String TAG = "SIMSwitchControl";
    private static boolean debug =true;
	private final Context context;

	/**
	 * Flag that is true if the sim card has changed.
	 */
	private boolean switched;

	private final TelephonyManager telephony;

	public SIMSwitchControl(Context context) {
		this.context = context;
		telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Check if there is a stored sim number.
	 * 
	 * @return is stored sim number set
	 */
	public static boolean hasStoredNumber() {

		boolean returnValue = true;

		String storedSerial = AppConfig.getStoredSimSerial();

		if(debug && ! CommonUtils.isEmpty(storedSerial)){
			AppLog.log(TAG, "old number is: " + storedSerial);
		}
		if (CommonUtils.isEmpty(storedSerial)) {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * 
	 * @return flag if sim card was switched before this method was called. If
	 *         flag is set it resets the flag.
	 */
	public boolean consumeSwitchFlag() {
		if(debug){
			AppLog.log(TAG, "mSIMSwitchOn= " + switched);
		}
		// Reading the flag clears it, so a second call right after returns false until
		// checkSimSwitch finds another change.
		boolean returnValue = switched;
		if (returnValue) {
			switched = false;
		}
		return returnValue;
	}

	/**
	 * Check if sim card number has been changed. This method will set a flag if
	 * the sim card has now changed.
	 */
	public void checkSimSwitch() {
		if (isSimChanged()) {
			AppLog.log(TAG, "Sim Number was switched");
			switched = true;
		}
	}

	/**
	 * Check if the current sim card differs from the stored one. If no sim
	 * card number is stored yet, the current one is stored.
	 * 
	 * @return true if the sim card was changed
	 */
	public boolean isSimChanged() {
		boolean returnValue = true;
		String newnumber = telephony.getSimSerialNumber();
		String oldnumber = AppConfig.getStoredSimSerial();
		if (debug) {
			AppLog.log(TAG, "isOldSIMAvailable()= " + !CommonUtils.isEmpty(oldnumber));
			AppLog.log(TAG, "new sim card number is " + newnumber
					+ "old one is: " + oldnumber + ".");
			AppLog.log(TAG, "new sim card telephone is "
					+ telephony.getLine1Number() + ".");
		}
		// With no stored serial yet, the SIM settings are initialised, the current serial is saved
		// under both sim and home_sim, and the method reports no change.
		if (CommonUtils.isEmpty(oldnumber)) {
			CommonUtils.initSimSettings();
			ContactDataCleaner.saveSetting(SipService.getContext(), "ExtraSettings", "sim",
					newnumber);
			ContactDataCleaner.saveSetting(SipService.getContext(), "ExtraSettings", "home_sim",
					newnumber);
		}
		// A change needs both serials non-empty and different; an empty current serial, such as
		// null when the serial is unavailable, also counts as unchanged.
		if (CommonUtils.isEmpty(newnumber) || newnumber.equals(oldnumber)
				|| CommonUtils.isEmpty(oldnumber)) {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * 
	 * @return is a SIM card inserted
	 */
	public boolean isSimInserted() {
		// Only SIM_STATE_READY counts, so a SIM that is locked or still loading is reported as not
		// inserted.
		boolean simInserted = telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
		AppLog.info(TAG, "isSimCardExist? " + simInserted);
		return simInserted;
	}
}
