/*
 * Holds one AbstractCallState that never changes; SipManager builds a new CallInfo for each
 * SignalingState NOTIFY instead of updating an old one.
 */
package com.jalreto.mcclient.service.calls;

/**
 * What the PBX last told of the calls on the line: the SignalingState of its call-info NOTIFY.
 */
public class CallInfo {

	private final AbstractCallState callState;

	public CallInfo(AbstractCallState callState) {
		this.callState = callState;
	}

	public AbstractCallState getCallState() {
		return callState;
	}
}
