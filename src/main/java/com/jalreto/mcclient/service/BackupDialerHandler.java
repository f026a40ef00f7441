/*
 * Does two jobs on HTC Sense devices. It replaces outgoing native calls with client calls by
 * watching phone-state broadcasts, and it turns headset-hook presses into answering or hanging up
 * client calls. The static flags carry state from one broadcast to the next. An OFFHOOK that does
 * not follow a RINGING counts as an outgoing call: it is hung up and waitingForCallStateIdle is
 * set. The next IDLE then deletes the newest call log entry and places a call to that entry's
 * number through SipService.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;

public class BackupDialerHandler extends BroadcastReceiver {
	
	/**
	 * One-shot skip flag. disableHandling clears it, and the next phone-state broadcast that
	 * reaches the check returns early and sets it back to true.
	 */
	private static boolean handlingNeeded =  true;
	/**
	 * Set after an outgoing native call has been hung up. Only the following IDLE state consumes
	 * and clears it.
	 */
	private static boolean waitingForCallStateIdle = false;
	/**
	 * Set on RINGING so that the OFFHOOK that follows is not taken for an outgoing call. It is
	 * cleared on IDLE.
	 */
	private static boolean incomingNativeCall = false;
	static final String TAG = "BackupDialerHandler";

	/**
	 * Sorts the call log by date, newest first, and reads the id and number of the first row. It
	 * then deletes the row with that id and returns the number. When the log has no rows, the
	 * number stays "".
	 */
	private static String removeLastCallLogEntry(Context context) {
		final Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,"date DESC");
		String id = null;
		String number = "";
		if (cursor.moveToFirst()) {
			id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
			number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));					
		}
		if (cursor != null) {
			cursor.close();
		}
		// The id read above is quoted straight into the selection string, so only that single row
		// matches.
		int deletecount =  context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "='" + id + "'", null);
		AppLog.warn(TAG, deletecount + " native call log entries are deleted. The number is:" + number);
		return number;
	}

    public static void disableHandling() {
        handlingNeeded = false;
    } 
  
	@Override
	public void onReceive(Context context, Intent intent) {
	    
	   AppLog.debug(TAG,"intent captured! " +intent.getAction());
	   
	   // DialerHandler returns early for ACTION_NEW_OUTGOING_CALL on HTC Sense devices, so on
	   // those devices this receiver is the only one that substitutes calls.
	   if(!CommonUtils.isHtcSenseDevice(context)){
		   AppLog.debug(TAG, "This is not a HTC Sense UI device, return.");
		   return;
	   }
	   
	   if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
	        
	    	  // Only key-down events are handled, so a single press acts once rather than on both
	    	  // down and up.
	    	  if(((KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction() == KeyEvent.ACTION_DOWN) {

	    	  switch(((KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode()) {
	    	  case KeyEvent.KEYCODE_HEADSETHOOK:
	    		  // A pending incoming call takes precedence over an active call. abortBroadcast
	    		  // stops later receivers of the ordered broadcast from handling the same press.
	    		  if (SipService.incomingCallPending) {
	    			  AppLog.debug(TAG, "ACTION_MEDIA_BUTTON pressed: answerIncomingCall");
	    			  abortBroadcast();
	    			  SipService.getInstance().answerCall();
	    	      }
	    		  else if(SipService.getInstance().hasActiveCall()) {
	    			  AppLog.debug(TAG, "ACTION_MEDIA_BUTTON pressed: hangUpCall");
	    			  abortBroadcast();
	    			  SipService.getInstance().hangUpCall();
	    		  }
	    		  break;
	    	  }
	    	  }
	      }        
	      else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
	    	  
	    	  // DialerHandler sets this flag when it has already dealt with the outgoing call. It
	    	  // is reset here and this broadcast is skipped, so the call is not substituted a
	    	  // second time.
	    	  if(SipService.dialerHandlerInvoked){
	    		  SipService.dialerHandlerInvoked = false;
	    		  AppLog.debug(TAG, "DialerHandler is already Invoked, return.");
	    		  return;
	    	  }
	    	  
	    	  if (!handlingNeeded)
	          {
	    		  AppLog.debug(TAG, "return; Handling is not needed");
	    		  handlingNeeded = true;
	    		  return;
	          }
	    	  
	    	  // Unlike handlingNeeded, this flag is not reset here, so every phone-state broadcast
	    	  // is skipped while the callback is active.
	    	  if(SipService.httpsCallbackActive)
	          {
	    		  AppLog.debug(TAG, "return; Callback; Handling is not needed");
	    		  return;
	          }
	    	  // The phone number is not available here, so dual identity calls are left alone
	    		if(AppConfig.getDualIdentityMode() == 1)
			    {
					SipService.nativeCallBlocked = true;
					AppLog.debug(TAG, "return because of dialing from native dialer && dual Identity.");
					return;
			    }
	    	  
			 AppLog.warn(TAG, "phone intent.getExtras().getString(TelephonyManager.EXTRA_STATE): "+intent.getExtras().getString(TelephonyManager.EXTRA_STATE) +"; isWaitingForCallStateIdle: "+waitingForCallStateIdle);
			 
			
			if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) 
			{
				if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(intent
						.getExtras().getString(TelephonyManager.EXTRA_STATE))) 
				{
					CommonUtils.log(TAG,"This is an incoming native call => don't handle it", LogLevel.DEBUG);
					incomingNativeCall = true;
				} 
				else if (TelephonyManager.EXTRA_STATE_OFFHOOK
						.equalsIgnoreCase(intent.getExtras().getString(TelephonyManager.EXTRA_STATE))) 
				{

					// An OFFHOOK with no RINGING before it counts as outgoing. The native call is
					// hung up, and the substitution waits for the IDLE that follows.
					if(!incomingNativeCall)
					{
						CommonUtils.log(TAG,"Outgoing native call detected => hang up and prepare to substitute with call from client", LogLevel.DEBUG);
						CommonUtils.hangUp(SipService.getInstance());
						waitingForCallStateIdle = true;
					}
				} 
				else if (TelephonyManager.EXTRA_STATE_IDLE
						.equalsIgnoreCase(intent.getExtras().getString(TelephonyManager.EXTRA_STATE))) 
				{
					if(waitingForCallStateIdle)
					{
						CommonUtils.log(TAG,"Substitute native call with call from client", LogLevel.DEBUG);
						waitingForCallStateIdle = false;
						// The log entry is removed first, and the number it returns is dialed. An
						// empty log yields "", which is passed to placeCall.
						String out = removeLastCallLogEntry(context);
						SipService.getInstance().placeCall(out);
						AppLog.warn(TAG, "phone number2: "+out);
					}
					else if(incomingNativeCall)
					{
		    			/* The end of an incoming native call => adjust internal state */
						CommonUtils.log(TAG,"Cleaning up after incoming native call", LogLevel.DEBUG);
						incomingNativeCall = false;
					}
				} 
			}
			
	      }
	      else {
	    	  AppLog.debug(TAG, "return: is not ACTION_PHONE_STATE_CHANGED ");
	      }

	}
}
