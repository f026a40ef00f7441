/*
 * Every method has an empty body and no throws clause, so a subclass overrides only what it needs,
 * and code calling through the adapter type catches no RemoteException.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.service.calls.CallInfo;

/**
 * A CallListener that ignores every event; subclasses override what they need.
 */
public class CallListenerAdapter implements CallListener {

	public CallListenerAdapter() {
	}

	@Override
	public void onCallInfo(CallInfo callInfo) {
	}

	@Override
	public void onFlag(boolean flag) {
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onServiceConnected() {
	}

	@Override
	public void onStateChange(int state, String sessionId) {
	}

	@Override
	public void onUpdate() {
	}
}
