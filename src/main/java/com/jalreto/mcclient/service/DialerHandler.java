/*
 * Intercepts outgoing native calls through ACTION_NEW_OUTGOING_CALL and moves the ones on the
 * abort list to the client's dialNumber; headset-hook presses are handled the same way as in
 * BackupDialerHandler. On HTC Sense devices the outgoing-call broadcast is left to
 * BackupDialerHandler. Emergency numbers, numbers for which isAbortCallPhoneNumber is false, and
 * abort-listed numbers in dual identity mode 1 all stay with the native dialer; each of these sets
 * SipService.nativeCallBlocked to whether a SIM is inserted, and an empty number does nothing. In
 * every other case the handler waits 500 ms, cancels the native call and dials through the client,
 * unless a GSM call is active.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;

public class DialerHandler extends BroadcastReceiver {
	
	/**
	 * Supplies the account info and dialNumber for calls that are moved to the client.
	 */
	private final SipService sipService;
	/**
	 * Decides, for each dialed number, whether it is an emergency number or on the abort list.
	 */
	private final NumberChecker numberChecker;
	/**
	 * One-shot skip flag, volatile because it is static. It is set back to true by the next
	 * outgoing-call broadcast that reaches the check.
	 */
	private static volatile boolean handlingNeeded =  true;
	static final String TAG = "DialerHandler";

    public DialerHandler(SipService service) {
    	AppLog.info(TAG, "here establish the new phone checker!!!");
		sipService = service;
		numberChecker = new NumberChecker();
	}

    public static void disableHandling() {
        handlingNeeded = false;
    } 
  
	@Override
	public void onReceive(Context context, Intent intent) {

		AppLog.debug(TAG, "intent captured! " + intent.getAction());
		
		// HTC ringtone-playback broadcasts come to this receiver too and are ignored.
		if (intent.getAction().equals("android.htc.intent.action.PLAYBACK_RINGTONE"))
			return;

		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

			if (((KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction() == KeyEvent.ACTION_DOWN) {

				switch (((KeyEvent) intent
						.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode()) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
					if (SipService.incomingCallPending) {
						AppLog.debug(TAG, "ACTION_MEDIA_BUTTON pressed: answerIncomingCall");
						abortBroadcast();
						SipService.getInstance().answerCall();
					} else if (SipService.getInstance().hasActiveCall()) {
						AppLog.debug(TAG, "ACTION_MEDIA_BUTTON pressed: hangUpCall");
						abortBroadcast();
						SipService.getInstance().hangUpCall();
					}
					break;
				}
			}
		}

		else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			
			if(CommonUtils.isHtcSenseDevice(context))
			{
			    //BackupDialerHandler will handle this, return.
			    AppLog.debug(TAG, "return: deviceNeedsBackupDialerHandler");
			    return;
			}

            if (!handlingNeeded) {
                AppLog.debug(TAG, "return; Handling is not needed");
                handlingNeeded = true;
                return;
			}
			// Set for every outgoing call that passes the checks above, including calls that are
			// left to the native dialer. BackupDialerHandler consumes it on the phone-state
			// broadcast that follows.
			SipService.dialerHandlerInvoked = true;
			String number = CommonUtils.normalizeNumber(intent.getExtras()
					.getString(Intent.EXTRA_PHONE_NUMBER));
			AppLog.warn(TAG, "phone number: " + number);

			boolean aIsAbortPhoneNumber = numberChecker
					.isAbortCallPhoneNumber(number);
			boolean aIsEmergencyPhoneNumber = numberChecker
					.isEmergencyNumber(number);

			if (CommonUtils.isNullOrEmpty(number)) {
				AppLog.debug(TAG, "return because phone number is empty.");
			}
			else if(aIsEmergencyPhoneNumber){
				TelephonyManager aTelephonyManager = CommonUtils.getTelephonyManager();
				SIMSwitchControl aSIMControl = new SIMSwitchControl(context);
				boolean aSIM = aSIMControl.isSimInserted();
				// nativeCallBlocked is true only when a SIM is inserted. The same rule is repeated
				// in the abort-list and dual-identity branches below.
				if(aSIM)
					SipService.nativeCallBlocked = true;
				else
					SipService.nativeCallBlocked = false;
				AppLog.debug(TAG, "return because of isEmergencyNumber; phone number:" + number);
				/* Don't stop emergency calls */
				return;
			}
			else if (!aIsAbortPhoneNumber) {
				TelephonyManager aTelephonyManager = CommonUtils.getTelephonyManager();
				SIMSwitchControl aSIMControl = new SIMSwitchControl(context);
				boolean aSIM = aSIMControl.isSimInserted();
				if(aSIM)
					SipService.nativeCallBlocked = true;
				else
					SipService.nativeCallBlocked = false;

				AppLog.debug(TAG, "return because of isAbortCallPhoneNumber ; phone number:" + number);
				return;
			}
			
			else if(aIsAbortPhoneNumber 
					&& (AppConfig.getDualIdentityMode() == 1))
			{
				TelephonyManager aTelephonyManager = CommonUtils.getTelephonyManager();
				SIMSwitchControl aSIMControl = new SIMSwitchControl(context);
				boolean aSIM = aSIMControl.isSimInserted();
				if(aSIM)
					SipService.nativeCallBlocked = true;
				else
					SipService.nativeCallBlocked = false;

				AppLog.debug(TAG, "return because of dialing from native dialer && dual Identity:" + number);
				return;
			}
			
			else {
				// Abort phone call and pass to call selector

                if (!"".equals(sipService.getAccountInfo().getAccountId())) {
                    AppLog.debug(TAG, "setIsTryingToEstablish");
                    sipService.getAccountInfo().setTryingToEstablish(true);
                }
				
				try {
					AppLog.debug(TAG, "wait 500 milli-second to  abort call from dialer...");
					// Blocks onReceive for 500 ms before the native call is cancelled. If the
					// sleep is interrupted, the stack trace is printed and cancellation goes
					// ahead.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				AppLog.debug(TAG, "waiting finished.");
					
				// A null result for ACTION_NEW_OUTGOING_CALL cancels the native call. This happens
				// even when the GSM check below then skips dialing through the client.
				setResultData(null);
				AppLog.warn(TAG, "SipService.DialerHandler: aborting call from Dialer.");

				if(SipService.getInstance().isGsmCallActive())
				{
					AppLog.warn(TAG, "a gsm call is currently acctive, ignore the second call...");
					
				}
				else
				{
					AppLog.warn(TAG, "no active call, do call selector...");
					sipService.dialNumber(number);
				}
			}
		}
		
		else {
			AppLog.debug(TAG, "return: is not ACTION_NEW_OUTGOING_CALL");
		}
	}
	
}
