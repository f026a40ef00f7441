/*
 * Watches connectivity broadcasts for mobile networks and passes changes in roaming state to both
 * RoamingUtil and RoamingStateManager.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalreto.mcclient.sip.RoamingStateManager;
import com.jalreto.util.RoamingUtil;

public class RoamingReceiver extends BroadcastReceiver
{
	private final static String TAG = "RoamingReceiver";
	/**
	 * Held per receiver instance and starting as false, so a first non-roaming broadcast pushes
	 * nothing.
	 */
	private boolean roaming = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLog.info(TAG, "intent received: " + intent.getAction());
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) )
		{
			NetworkInfo aNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			
			if(aNetworkInfo != null && aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				AppLog.info(TAG, "aNetworkInfo.isRoaming(): " + aNetworkInfo.isRoaming());
				// Both stores are updated only when the roaming state actually changes, which
				// keeps repeated broadcasts from resetting them.
				if(aNetworkInfo.isRoaming() != roaming){
					roaming = aNetworkInfo.isRoaming();
					RoamingUtil.setRoaming(roaming);
					RoamingStateManager.setRoaming(roaming);
				}
			}
		}
	}

}
