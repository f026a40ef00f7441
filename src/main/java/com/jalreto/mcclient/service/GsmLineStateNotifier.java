/*
 * Keeps a SIP peer informed of the phone's GSM call state by sending NOTIFY messages with the
 * states active, ongoing and inactive. One shared instance, created by getInstance and cleared by
 * destroy, holds the notifying flag and a Timer. setGsmLineState sends through SipService. When
 * the response arrives, GsmLineStateResponseListener calls scheduleNotify, which arms a
 * NotifyRefreshTask at half the expiry, and that task calls setGsmLineState again. Going inactive
 * cancels the timer and sends with expiry zero, so no further refresh is armed.
 */
package com.jalreto.mcclient.service;

import android.content.Context;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.sip.RoamingStateManager;
import com.jalreto.util.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class GsmLineStateNotifier {
    private static GsmLineStateNotifier instance;

    // 20 minutes
    public static final int NOTIFY_EXPIRY_SECONDS = 20 * 60;
    
    private final static String TAG = "GsmLineStateNotifier";
    
    private final GsmLineStateResponseListener responseListener;
    private final boolean gsmAvailable;
    /**
     * Becomes true after an 'active' send and false on the inactive path; it picks between
     * 'active' and 'ongoing', and NotifyRefreshTask reads it.
     */
    boolean notifying = false;
    private TimerTask refreshTask;
    private Timer timer;
	
    /**
     * A null context falls back to the application context. GSM availability is read only here, so
     * a change needs destroy and a new getInstance.
     */
    private GsmLineStateNotifier(Context context) {
    	if (context == null)
    		context = CommonUtils.getAppContext();

		gsmAvailable = AppConfig.isGsmAvailable(context);
		
		responseListener = new GsmLineStateResponseListener();
    }
 
    public synchronized static GsmLineStateNotifier getInstance(Context context) {
        if (instance == null)
            instance = new GsmLineStateNotifier(context);
        return instance;
    }
 
    public synchronized static void destroy() {
    	if (instance == null) {
            return;
    	}

        if (instance.timer != null) {
            instance.timer.cancel();
            instance.timer = null;
        }

        instance = null;
    }
    
    /**
     * Static so the response listener can reach the current instance; after destroy it does
     * nothing. Example: an expiry of 1200 gives refreshRate 600 and a delay of 600000 ms.
     */
    public synchronized static void scheduleNotify(int expiryInSeconds) {
    	if (instance == null)
    		return;
    	
    	GsmLineStateNotifier inst = instance;
    	int refreshRate = expiryInSeconds / 2;
        if (inst.notifying) {
    		AppLog.debug(TAG, "scheduleNotify(" + refreshRate + ")");
        	// A cancelled Timer can't be reused, so one is created when absent; otherwise the
        	// pending task is cancelled and purged so at most one refresh stays queued.
        	if (inst.timer == null) {
        		inst.timer = new Timer();
        	} else if (inst.refreshTask != null) {
        		inst.refreshTask.cancel();
    			inst.timer.purge();
        	}
        	inst.refreshTask = new NotifyRefreshTask(inst);
        	inst.timer.schedule(inst.refreshTask, refreshRate * 1000);
    	} else if(inst.timer != null) {
    		inst.timer.cancel();
    		inst.timer = null;
    	}
    }
    
    /**
     * Works like scheduleNotify but on this instance, and the given value is used as the full
     * delay, not halved.
     */
    private void rescheduleNotify(int expiryInSeconds) {
    	if (this.notifying) {
    		AppLog.debug(TAG, "scheduleNotify(" + expiryInSeconds + ")");
        	if (this.timer == null) {
        		this.timer = new Timer();
        	} else if (this.refreshTask != null) {
        		this.refreshTask.cancel();
    			this.timer.purge();
        	}
        	this.refreshTask = new NotifyRefreshTask(this);
        	this.timer.schedule(this.refreshTask, expiryInSeconds * 1000);
    	} else if(this.timer != null) {
    		this.timer.cancel();
    		this.timer = null;
    	}
    }
    
    public synchronized void setGsmLineState(boolean inCall) {
    	try {
    		// Nothing is sent without GSM support or while SIP registration is neither done nor in
    		// progress; notifying keeps its value.
    		if (!gsmAvailable || !(RoamingStateManager.isRegistered() || RoamingStateManager.isRegistering()))
    			return;

    		if (inCall) {
				if (SipService.isRunning()) {
					AppLog.info(TAG, "setGsmLineState() - active");
					if (!this.notifying) {
						responseListener.clearSentFlag();			
						// Expiry NOTIFY_EXPIRY_SECONDS makes the listener schedule a refresh when the
						// response arrives.
						responseListener.setExpires(NOTIFY_EXPIRY_SECONDS);
						SipService.getInstance().sipManager.sendGsmLineState(SipService.getInstance().subscription, responseListener, "active");
						this.notifying = true;
					} else {
						responseListener.clearSentFlag();			
						responseListener.setExpires(NOTIFY_EXPIRY_SECONDS);
						SipService.getInstance().sipManager.sendGsmLineState(SipService.getInstance().subscription, responseListener, "ongoing");
					}
				}
            } else if (this.notifying) {
    			AppLog.info(TAG, "setGsmLineState() - inactive");
            	if (this.timer != null) {
            		this.timer.cancel();
            		this.timer = null;
            	}
				if (SipService.isRunning()) {    				
					responseListener.clearSentFlag();			
					// Expiry zero keeps the listener from calling scheduleNotify when the response
					// comes back.
					responseListener.setExpires(0);
					SipService.getInstance().sipManager.sendGsmLineState(SipService.getInstance().subscription, responseListener, "inactive");
				}
				// Cleared even when SipService isn't running, so the next in-call report starts
				// with 'active' again.
				this.notifying = false;
            } else {
            	if (this.timer != null) {
            		this.timer.cancel();
            		this.timer = null;
            	}
            }    		
		} catch (IllegalStateException e) {
    		CommonUtils.logException(TAG, "setGsmLineState(" + inCall + ") - Exception occurred:", e);
		}
    }
}
