/*
 * Plain holder with getters and setters and no checks; a new instance is the empty feature until
 * its setters are called.
 */
package com.jalreto.mcclient.gui.features;

/**
 * The DTMF feature that waits for the next dialed number: its sequence ("" when none), the call
 * type to dial it with (-1 when none) and whether the number goes into the sequence.
 */
public final class Feature {

	private String dtmfSequence = "";

	private int callType = -1;

	private boolean withNumber = false;

	public String getDtmfSequence() {
		return dtmfSequence;
	}

	public void setDtmfSequence(String dtmfSequence) {
		this.dtmfSequence = dtmfSequence;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public boolean isWithNumber() {
		return withNumber;
	}

	public void setWithNumber(boolean withNumber) {
		this.withNumber = withNumber;
	}
}
