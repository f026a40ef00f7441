/*
 * Registers itself for call-state changes when constructed and passes each change to a
 * ValueListener as a status code: 8 for idle, 10 for off-hook and 6 for ringing. A state equal to
 * the previous one is dropped. On ringing, if no HTTPS callback is active and the number is not
 * empty, a number matching a configured enterprise number marks the call as an enterprise call in
 * SipService statics and records the time. stopListening unregisters the listener.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;

/**
 * Listens for GSM call state changes
 */
public final class GsmCallStateListener extends PhoneStateListener
{
    private static final String TAG = "GsmCallStateListener";
    private static final int DEFAULT_LIMIT = 100;
    private final ValueListener callStateHandler;
    private final TelephonyManager telephonyManager;

    /**
     * Starts as IDLE, so an IDLE reported first is not passed on; only real transitions produce a
     * status.
     */
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    public GsmCallStateListener(Context ctx, ValueListener callStateHandler)
    {
        super();
        this.callStateHandler = callStateHandler;

        telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        this.telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The configured enterprise numbers form a single string separated by "-". For example,
     * "100-200" is split into "100" and "200". Each part is checked with PhoneNumberUtils.compare,
     * which compares them as phone numbers rather than as exact strings.
     */
    private static boolean isEnterpriseNumber(String number)
    {
        String[] enumbers = AppConfig.getEnterpriseNumbers().split("-");

        for (int i = 0; i < enumbers.length; i++)
            if (PhoneNumberUtils.compare(number, enumbers[i]))
                return true;
                
        return false;
    }

    public final void stopListening()
    {
        // LISTEN_NONE undoes the registration made in the constructor.
        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
     */
    @Override
    public final void onCallStateChanged(int state, String incomingNumber)
    {
        AppLog.debug(TAG, "onCallStateChanged to " + state + " from number " + incomingNumber);

        super.onCallStateChanged(state, incomingNumber);

        // States other than the three below still update lastCallState but send no status.
        if (lastCallState != state)
        {
            lastCallState = state;

            switch (state)
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    callStateHandler.onStatus(8);
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callStateHandler.onStatus(10);
                break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // An exception during enterprise detection is only logged, and status 6 is
                    // still sent after the try block.
                    try
                    {
                        CallLogger.log("Receiving GSM call from number " + incomingNumber);

                        boolean signalCallback = !SipService.httpsCallbackActive;
                        boolean real_call = true;

                        if (CommonUtils.isNullOrEmpty(incomingNumber))
                            real_call = false;  // an empty incoming number is not treated as a real call

                        if (signalCallback && real_call)
                        {
                            if (isEnterpriseNumber(incomingNumber))
                            {
                                // Caller name and number are filled only when no incoming number
                                // is recorded yet, so an existing one is kept. The enterprise flag
                                // and the time are set either way.
                                if (CommonUtils.isNullOrEmpty(SipService.incomingCallNumber))
                                {
                                	SipService.incomingCallerName = SipService.getContext().getString(R.string.EXTRA_FEATURE_HERO_CALL) + " " + SipService.getContext().getString(R.string.call_card_via_office);
                                    SipService.incomingCallNumber = incomingNumber;
                                }

                                SipService.enterpriseCall = true;
                                SipService.enterpriseCallTime = System.currentTimeMillis();
                            }
                        }

                        AppLog.info(TAG, "Is Enterprise Call: " + SipService.enterpriseCall);
                        AppLog.info(TAG, "IncomingCallNumber: " + SipService.incomingCallNumber);

                    }
                    catch (Exception e)
                    {
                        CommonUtils.log(TAG, e);
                    }

                    callStateHandler.onStatus(6);
                break;
            }
        }
    }
}
