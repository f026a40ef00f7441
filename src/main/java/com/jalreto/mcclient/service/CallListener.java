/*
 * Callback set for call and service events. Every method may throw RemoteException, so callers
 * have to catch it. CallListenerAdapter gives empty versions of all six.
 */
package com.jalreto.mcclient.service;

import android.os.RemoteException;

import com.jalreto.mcclient.service.calls.CallInfo;

/**
 * Receives the call events of the SIP service. States: 6 ringing, 7, 8 and 9 final (8 idle),
 * 10 accepted.
 */
public interface CallListener {

	void onCallInfo(CallInfo callInfo) throws RemoteException;

	void onFlag(boolean flag) throws RemoteException;

	void onMessage(String message) throws RemoteException;

	void onServiceConnected() throws RemoteException;

	void onStateChange(int state, String sessionId) throws RemoteException;

	void onUpdate() throws RemoteException;
}
