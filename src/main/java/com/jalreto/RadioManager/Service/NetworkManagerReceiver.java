/*
 * Tracks which network the device uses (mobile, WiFi or none), the WiFi signal strength, the
 * connected access point and the mobile roaming flag, and reports each change to a
 * NetworkStateListener. onReceive routes each broadcast by action: scan results and an app-defined
 * network-state request go to handleWifiIntent, connectivity changes go to
 * handleConnectivityChange and screen-on goes to handleScreenOn, while network-ID changes are
 * handled inline. The handlers keep the old type and subtype and compare them with the new ones,
 * so a mobile network is reported only when one of them differs. checkSsidChange compares the two
 * static SSID fields to detect an access-point switch. A networkType of -1 stands for no
 * connection throughout.
 */
package com.jalreto.RadioManager.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.jalreto.util.CommonUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ConnectionDelayTimer;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.RoamingStateManager;

/**
 * An instance of this class handles the Wifi and mobile network-relevant
 * broadcast intents received from the Android system.
 */
public class NetworkManagerReceiver extends BroadcastReceiver {

	private static final String logTag = "NetworkManagerReceiver";

	/**
	 * Static, so every instance of the receiver shares them. checkSsidChange shifts
	 * currentAccessPointSsid into lastAccessPointSsid before it reads the new SSID, and both hold
	 * "NONE" until an SSID is read.
	 */
	private static String currentAccessPointSsid = "NONE";
	private static String lastAccessPointSsid = "NONE";

	/**
	 * Receives every notification; onReceive ignores all intents while it is null.
	 */
	private NetworkStateListener listener = null;
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;

	/**
	 * Last RSSI read from the WifiManager. It is passed on unchanged whenever a handler does not
	 * refresh it.
	 */
	private int rssi = 0;
	/**
	 * ConnectivityManager type of the current network, or -1 when there is none. Each handler
	 * compares it with its old value to decide whether a change is reported.
	 */
	private int networkType = -1;
	/**
	 * Mobile subtype from NetworkInfo; it is set to 0 for WiFi and to -1 when there is no network.
	 */
	private int networkSubtype = -1;
	private boolean roaming = false;

	/**
	 * Seeds all state from the system at creation: RSSI and SSID from the current WiFi connection,
	 * and type and subtype from the active network. wifiManager and connectivityManager are
	 * dereferenced at once, so they must be non-null here even though later handlers test them.
	 */
	public NetworkManagerReceiver(NetworkStateListener listener, WifiManager wifiManager, ConnectivityManager connectivityManager) {
		this.listener = listener;
		this.wifiManager = wifiManager;
		this.connectivityManager = connectivityManager;
		this.rssi = wifiManager.getConnectionInfo().getRssi();
		NetworkManagerReceiver.currentAccessPointSsid = wifiManager.getConnectionInfo().getSSID();

		NetworkInfo myNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, networkType still holds its initial -1, so the listener gets
		// onConnectionLost(-1), the same call the handlers use for total loss.
		if (myNetworkInfo != null) {
			this.networkType = myNetworkInfo.getType();
			this.networkSubtype = myNetworkInfo.getSubtype();
		} else {
			//cannot determine type - so assume is no network connection
			listener.onConnectionLost(this.networkType);
		}

		// Publishes the starting type and subtype, which both stay -1 when no network is active.
		RoamingStateManager.setNetworkType(this.networkType);
		RoamingStateManager.setNetworkSubtype(this.networkSubtype);

		// Roaming is read from the mobile network info rather than the active one, so it is
		// captured even while WiFi is active. On devices without mobile data it stays false.
		NetworkInfo mobileOnlyInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileOnlyInfo != null) {
			this.roaming = mobileOnlyInfo.isRoaming();
		} else {
			AppLog.debug(NetworkManagerReceiver.logTag, "Can't get initial roaming state, device seems to have no mobile data connection capabilities.");
		}
		RoamingStateManager.setRoaming(this.roaming);
		// The listener always receives the starting roaming state, even when it is false.
		listener.onRoamingChanged(this.roaming);
		
	}

	/**
	 * Re-reads the active network instead of intent extras and applies the same rules as
	 * handleConnectivityChange, except that a connected WiFi network is always reported through
	 * onWifiStateChanged with a fresh RSSI. Afterwards it always asks the SipService registrar to
	 * register, whatever the network outcome.
	 */
	private void handleScreenOn()
	{
		NetworkInfo anInfo = connectivityManager.getActiveNetworkInfo();
        if (anInfo == null) {
        	//no network available - notify
        	this.networkType = -1;
        	this.networkSubtype = -1;
        	listener.onConnectionLost(-1);
        } else {
	        // Roaming is updated only from mobile info; while on WiFi the stored flag is left as
	        // it was.
	        if (anInfo.getType() == ConnectivityManager.TYPE_MOBILE && anInfo.isRoaming() != roaming) {
	        	roaming = anInfo.isRoaming();
	    		listener.onRoamingChanged(roaming);
	        }
		        
	        // The previous values let the mobile branch report only real changes. For example,
	        // moving from WiFi (type 1) to mobile (type 0) calls onNetworkChanged if the mobile
	        // network reports connected, while staying on type 0 with the same subtype calls
	        // nothing.
	        int oldNetworkType = this.networkType;
	        int oldNetworkSubtype = this.networkSubtype;
			
	        NetworkInfo.State state = anInfo.getState();
			AppLog.info(NetworkManagerReceiver.logTag, "Intent android.intent.action.SCREEN_ON: NetworkInfo.getTypeName() = " + anInfo.getTypeName() +
					", NetworkInfo.getSubtypeName() = " + anInfo.getSubtypeName() + ", NetworkInfo.getState() = " + anInfo.getState());
			if (state.equals(NetworkInfo.State.CONNECTED)) {
				if (anInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					this.networkType = ConnectivityManager.TYPE_MOBILE;
					this.networkSubtype = anInfo.getSubtype();
					// report only if something has changed 
					if (oldNetworkType != this.networkType) {
						if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())) {
							listener.onNetworkChanged(this.networkType, this.networkSubtype);
						}
					}
					else {
						if (oldNetworkSubtype != this.networkSubtype && (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())) {
							listener.onNetworkChanged(this.networkType, this.networkSubtype);						}
					}
        	
					
				} else if (anInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					this.networkType = ConnectivityManager.TYPE_WIFI;
					this.networkSubtype = 0;
					//evaluate RSSI value
					this.rssi = wifiManager.getConnectionInfo().getRssi();	
					
					// checkSsidChange runs only when already on WiFi. On a switch from another
					// type the SSID fields are left as they were, and onWifiStateChanged carries
					// the stored SSID.
					if (oldNetworkType == this.networkType) {
						//regardless of the network subtype, when coming from Wifi, check whether AP has been changed
						checkSsidChange();
					}
					// report for TYPE_WIFI 
					listener.onWifiStateChanged(this.rssi, currentAccessPointSsid, this.networkType, this.networkSubtype);
				}
			}
			else {
				// States other than disconnected and suspended, such as connecting, change nothing
				// here.
				if (state.equals(NetworkInfo.State.DISCONNECTED) || state.equals(NetworkInfo.State.SUSPENDED)) {
					int disconnectedNetworkType = anInfo.getType();
		        	// The lost type is reported only if another network is active and connected or
		        	// connecting, and that network's type and subtype become current. Otherwise
		        	// the state falls to -1 and the listener is told of total loss.
		        	NetworkInfo anotherConnectedAndAvailableConnection = connectivityManager.getActiveNetworkInfo();
					if (anotherConnectedAndAvailableConnection != null && anotherConnectedAndAvailableConnection.isConnectedOrConnecting()) {
						//update member vars
						this.networkType = anotherConnectedAndAvailableConnection.getType();
						this.networkSubtype = anotherConnectedAndAvailableConnection.getSubtype();
						AppLog.info(NetworkManagerReceiver.logTag, "Notify listener that connection of type " + disconnectedNetworkType + " has been lost.");
						//notify Listener					
						listener.onConnectionLost(disconnectedNetworkType);
					}
					else {
						this.networkType = -1;
						this.networkSubtype = -1;
						AppLog.info(NetworkManagerReceiver.logTag, "Notify listener that connection has been lost completely.");
						// report for no network
						listener.onConnectionLost(-1);
					}					
				}
			}
		
        }
		
		// Register once the Screen gets Active
		try {
			// Exceptions from the status query or from register are logged and swallowed, so a
			// registration failure does not escape onReceive.
			AppLog.log("ACTION_SCREEN_ON", "Try to Register once the Screen gets Active; is Currently registered? " + SipService.isRegistered() + "; SipService.getInstance().isWifiRegistered(): " + SipService.getInstance().isWifiRegistered());
			SipService.getInstance().getRegistrar().register();
		
		} catch (Exception e) {
			CommonUtils.logException("ACTION_SCREEN_ON", e);
		}
		
	}
	
	/**
	 * Handles scan results and the app's network-state request. While the stored type is WiFi, it
	 * first confirms that WiFi is still connected and that the RSSI is not -200; either failure
	 * drops the intent with no notification.
	 */
	private void handleWifiIntent(Intent anIntent)
	{
		if (networkType == ConnectivityManager.TYPE_WIFI && wifiManager != null && connectivityManager != null) {
			//check whether still connected
			try {
				// If reading the WiFi state throws, the exception is logged and processing goes on
				// with the values already stored.
				NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (!wifiInfo.isConnected()) {
					AppLog.debug(NetworkManagerReceiver.logTag, "Not connected to Wifi network, ignoring intent.");
					return;
				}
				else {
					//evaluate RSSI value
					this.rssi = wifiManager.getConnectionInfo().getRssi();
					if (this.rssi == -200) {
						//ignore
						AppLog.debug(NetworkManagerReceiver.logTag, "Non-plausible RSSI value " + this.rssi + " retrieved, ignoring intent.");
						return;
					}
				}
			}
			catch (Exception e) {
				//ignore, will forward current values
				CommonUtils.logExceptionWithMessage(NetworkManagerReceiver.logTag, "Exception when trying to determine detailed Wifi connection state: ", e); 
			}
		}
		
		// Scan results are forwarded only while on WiFi, after the RSSI is refreshed and the
		// access point is checked for a switch.
		if (anIntent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				if (wifiManager != null) {
					//get RSSI
					this.rssi = wifiManager.getConnectionInfo().getRssi();
					//check whether connected AP has changed
					this.checkSsidChange();
				}
	        	//notify Listener of new scan results
				listener.onWifiStateChanged(this.rssi, currentAccessPointSsid, this.networkType, this.networkSubtype);
			}
			//else ignore
        }
		else {
			// A state request is answered with fresh WiFi values when WiFi is enabled. When WiFi
			// is disabled, the stored values are sent only if the current network is not WiFi; a
			// stored type of WiFi with WiFi disabled gets no reply.
			if (anIntent.getAction().equals("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE")) {
		        if (wifiManager != null && wifiManager.isWifiEnabled()) {
		        	this.rssi = wifiManager.getConnectionInfo().getRssi();		        	
					this.checkSsidChange();
					listener.onNetworkStateRequested(this.rssi, currentAccessPointSsid, this.networkType, this.networkSubtype);
		        }
		        else {
		        	if (networkType != ConnectivityManager.TYPE_WIFI) {
		        		//no Wifi available, but maybe current network is not Wifi, so send notification with bogus values
			    		listener.onNetworkStateRequested(this.rssi, currentAccessPointSsid, this.networkType, this.networkSubtype);
		        	}
		        	//else ignore it
		        }				
			}
		}
		
	}
	
	/**
	 * Shifts the stored SSID into lastAccessPointSsid, reads the new one, and calls
	 * onAccessPointChanged and then onNetworkChanged only when the new SSID is non-empty and
	 * differs ignoring case. For example, "Lab" after "lab" reports nothing, while "Lab" after
	 * "Office" reports both. Because the last SSID is overwritten on each call, a second call
	 * without a switch reports nothing. wifiManager must be non-null.
	 */
	private void checkSsidChange()
	{
		//get current AP; if not equal to last stored AP SSID, notify listener
    	NetworkManagerReceiver.lastAccessPointSsid = NetworkManagerReceiver.currentAccessPointSsid; 
    	NetworkManagerReceiver.currentAccessPointSsid = wifiManager.getConnectionInfo().getSSID();
    	AppLog.info(NetworkManagerReceiver.logTag, "ssidCheck(): lastAccessPointSSID: " + lastAccessPointSsid + "; currentAccessPointSSID: " + NetworkManagerReceiver.currentAccessPointSsid);
    	//check whether current AP SSID is valid 
    	if (!CommonUtils.isEmpty(NetworkManagerReceiver.currentAccessPointSsid) &&
    		!NetworkManagerReceiver.currentAccessPointSsid.equalsIgnoreCase(NetworkManagerReceiver.lastAccessPointSsid)) {
    		//notify Listener of changed AP
			listener.onAccessPointChanged(NetworkManagerReceiver.currentAccessPointSsid);
			//notify Listener of the new Wifi connection
			listener.onNetworkChanged(this.networkType, this.networkSubtype);
    	}
	}
	
	/**
	 * Applies a CONNECTIVITY_ACTION broadcast, taking the network from the intent's extras rather
	 * than querying the active network. The other-network info, the reason and the failover flag
	 * are only logged.
	 */
	private void handleConnectivityChange(Intent anIntent)
	{
		NetworkInfo aNetworkInfo = anIntent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        boolean noConnectivity =
            anIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        String reason = anIntent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        boolean isFailover =
            anIntent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        NetworkInfo otherNetworkInfo = anIntent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

        AppLog.debug(NetworkManagerReceiver.logTag, ConnectivityManager.EXTRA_NO_CONNECTIVITY + " = " + noConnectivity);
        AppLog.debug(NetworkManagerReceiver.logTag, ConnectivityManager.EXTRA_REASON + " = " + reason);
        AppLog.debug(NetworkManagerReceiver.logTag, ConnectivityManager.EXTRA_IS_FAILOVER + " = " + isFailover);
        
        if (aNetworkInfo != null) {
        	AppLog.debug(NetworkManagerReceiver.logTag, "aNetworkInfo" + 
        			": getTypeName() = " + aNetworkInfo.getTypeName() + ", getSubtypeName() = " +
        			aNetworkInfo.getSubtypeName() + ", getState() = " + aNetworkInfo.getState() +
        			", isAvailable() = " + aNetworkInfo.isAvailable() + ", isConnected() = " + aNetworkInfo.isConnected() + 
        			", isConnectedOrConnecting() = " + aNetworkInfo.isConnectedOrConnecting());
        }
        
        if (otherNetworkInfo != null) {
        	AppLog.debug(NetworkManagerReceiver.logTag, "otherNetworkInfo" + 
        			": getTypeName() = " + otherNetworkInfo.getTypeName() + ", getSubtypeName() = " +
        			otherNetworkInfo.getSubtypeName() + ", getState() = " + otherNetworkInfo.getState() +
        			", isAvailable() = " + otherNetworkInfo.isAvailable() + ", isConnected() = " + otherNetworkInfo.isConnected() + 
        			", isConnectedOrConnecting() = " + otherNetworkInfo.isConnectedOrConnecting());
        }
        
        // The no-connectivity flag takes precedence over the network info: the state becomes -1
        // and onConnectionLost(-1) is sent.
        if (noConnectivity) {
        	//update member vars
        	this.networkType = -1;
        	this.networkSubtype = -1;
        	//notify Listener about total loss of network connection
        	AppLog.info(NetworkManagerReceiver.logTag, "System reports that no connection at all is available => notify listener.");
        	listener.onConnectionLost(-1);
        }
        else {
        	if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && aNetworkInfo.isRoaming() != roaming) {
	        	this.roaming = aNetworkInfo.isRoaming();
	        	//notify Listener that roaming state has changed
	    		listener.onRoamingChanged(this.roaming);
	        }
	        
	        int oldNetworkType = this.networkType;
	        int oldNetworkSubtype = this.networkSubtype;
			
	        NetworkInfo.State state = aNetworkInfo.getState();
		
			AppLog.info(NetworkManagerReceiver.logTag, "Intent " + ConnectivityManager.CONNECTIVITY_ACTION + ": NetworkInfo.getTypeName() = " + aNetworkInfo.getTypeName() +
					", NetworkInfo.getSubtypeName() = " + aNetworkInfo.getSubtypeName() + ", NetworkInfo.getState() = " + aNetworkInfo.getState());
			if (state.equals(NetworkInfo.State.CONNECTED)) {
				if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					this.networkType = ConnectivityManager.TYPE_MOBILE;
					this.networkSubtype = aNetworkInfo.getSubtype();
					// report only if something has changed 
					if (oldNetworkType != this.networkType) {
						if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())) {
							listener.onNetworkChanged(this.networkType, this.networkSubtype);
						}
					}
					else {
						if (oldNetworkSubtype != this.networkSubtype && (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())) {
							listener.onNetworkChanged(this.networkType, this.networkSubtype);						}
					}
        	
					
				} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					this.networkType = ConnectivityManager.TYPE_WIFI;
					this.networkSubtype = 0;
					//check whether we are really just now switching over to Wifi and not only receiving this because access point has changed
					if (oldNetworkType != this.networkType) {
						if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())) {
							//update access point member var
							NetworkManagerReceiver.lastAccessPointSsid = NetworkManagerReceiver.currentAccessPointSsid; 
			            	NetworkManagerReceiver.currentAccessPointSsid = wifiManager.getConnectionInfo().getSSID();
							// report on for TYPE_WIFI 
				        	listener.onNetworkChanged(this.networkType, this.networkSubtype);								
						}
					}
					else {
						//we are already connected over Wifi, so just check for AP change
						this.checkSsidChange();
					}
        	
				}
			}
			else {
				// Same fallback as in handleScreenOn: adopt another active connection and report
				// the lost type, or fall to -1.
				if (state.equals(NetworkInfo.State.DISCONNECTED) || state.equals(NetworkInfo.State.SUSPENDED)) {
					int disconnectedNetworkType = aNetworkInfo.getType();
		        	NetworkInfo anotherConnectedAndAvailableConnection = connectivityManager.getActiveNetworkInfo();
					if (anotherConnectedAndAvailableConnection != null && anotherConnectedAndAvailableConnection.isConnectedOrConnecting()) {
						//update member vars
						this.networkType = anotherConnectedAndAvailableConnection.getType();
						this.networkSubtype = anotherConnectedAndAvailableConnection.getSubtype();
						AppLog.info(NetworkManagerReceiver.logTag, "Notify listener that connection of type " + disconnectedNetworkType + " has been lost.");
						//notify Listener					
						listener.onConnectionLost(disconnectedNetworkType);
					}
					else {
						this.networkType = -1;
						this.networkSubtype = -1;
						AppLog.info(NetworkManagerReceiver.logTag, "Notify listener that connection has been lost completely.");
						// report for no network
						listener.onConnectionLost(-1);
					}					
				}
			}
        }
	}
	
	@Override
	public void onReceive(Context aContext, Intent anIntent) {
		// Guards come first, so no handler ever runs with a null listener or a null intent.
		if (this.listener == null) {
			//no listener to notify
			return;
		}
		if (anIntent == null) {
			AppLog.info(NetworkManagerReceiver.logTag, "received null intent, return; ");
			return;
		}

		AppLog.info(NetworkManagerReceiver.logTag, ":::::::received intent ::::::: " + anIntent.getAction());
		
		if (anIntent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) || 
				anIntent.getAction().equals("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE")) {
			//handle the Wifi intent
			this.handleWifiIntent(anIntent);
		}
		else { 
			// The ConnectionDelayTimer is started for 3000 ms on every connectivity broadcast,
			// before the stored state is updated.
			if (anIntent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//handle connectivity change
				//start the 3000ms connection delay timer
				ConnectionDelayTimer.getInstance().start(3000L);
				this.handleConnectivityChange(anIntent);	        
			} 
			else {
				// A network-ID change overwrites currentAccessPointSsid without shifting it into
				// lastAccessPointSsid. It always calls onAccessPointChanged, with no comparison,
				// and leaves networkType unchanged.
				if (anIntent.getAction().equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
					if (wifiManager != null) {
						//start the 3000ms connection delay timer
						ConnectionDelayTimer.getInstance().start(3000L);
						// NEW Access point is connected 
						NetworkManagerReceiver.currentAccessPointSsid = wifiManager.getConnectionInfo().getSSID();
						listener.onAccessPointChanged(NetworkManagerReceiver.currentAccessPointSsid);
					}
				}
				else {
					// Any other action falls through and is ignored.
					if (anIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						// On screen on event, re-evaluate the current connection and try to register
						this.handleScreenOn();	        

			        } 
				}
			}
		}
		
		
	}

	
}
