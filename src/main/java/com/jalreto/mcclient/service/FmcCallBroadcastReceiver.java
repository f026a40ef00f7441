package com.jalreto.mcclient.service;

import android.content.Intent;
import android.net.Uri;

import com.jalreto.util.CommonUtils;

public class FmcCallBroadcastReceiver {

	public static final String ACTION_FMC_CALL = "com.jalreto.fmc.action.FMCCALL";
	public static final String FMC_SCHEME = "fmccall";
    public static final String FMC_HOST = "www.fmccall.com";
	public static final String HTTP_SCHEME = "http";
	private static final String TAG = "FmcCallBroadcastReceiver";
	
	static Intent pendingIntent;
	static final Object lock = new Object();
	static volatile boolean signaled = false;
	
	public static void signalWaiter(){
		if(signaled){
			synchronized(lock){
				lock.notify();
				signaled = false;
			}
		}
	}
	
	
	 public static void launchCall(Intent i){
		 	pendingIntent = i;
		 	new WaitAndRunThread().start();
	    }
	
	public static void placeFmcCall(Intent intent) {
		if (SipService.getInstance().hasActiveCall()) // if our call is active,
														// do not disturb it;
														// do nothing!
			return;
		AppLog.debug(TAG, "going to make fmc call..."
				+ (intent != null && intent.getData() != null ? intent.getData().getPath() : null));
		final Uri aData = intent != null ? intent.getData() : null;
		final String scheme;

		if (aData == null) {
			AppLog.info(TAG, "Intent data is null!");
			return; // Nothing to process
		} else {
			AppLog.debug(TAG, "data received: " + aData);
		    
			String aNumber = "";	
			scheme = aData.getScheme();
			if (FMC_SCHEME.equalsIgnoreCase(scheme)) {
				aNumber = aData.getHost();
			} else if (HTTP_SCHEME.equalsIgnoreCase(scheme)
					&& FMC_HOST.equalsIgnoreCase(aData.getHost())) {
				// Only the first leading slash is removed; for example, a path of "/555" gives
				// "555".
				aNumber = aData.getPath().replaceFirst("^/", "");
			} else {
				return; // neither an FMC link nor the FMC host: no call
			}
			AppLog.debug(TAG, "Now trying to place call to number " + aNumber);

			try {
				// A failure to place the call is logged and not passed on to the caller.
				SipService.getInstance().placeCall(aNumber);
			} catch (Exception e) {
				CommonUtils.log(TAG,"Exception occurred while trying to make FMC call: ", e);
			}
		}
	
	}
}
