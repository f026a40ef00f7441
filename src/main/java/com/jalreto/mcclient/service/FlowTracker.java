/*
 * Stores the latest step and writes "flow: step" through CallTrace; getLastStep gives "" until the
 * first track.
 */
package com.jalreto.mcclient.service;

/**
 * Follows the steps of one kind of flow (calls, features) through the call trace.
 */
public final class FlowTracker {

	private final String flow;

	private String lastStep = "";

	public FlowTracker(String flow) {
		this.flow = flow;
	}

	public void track(String step) {
		lastStep = step;
		CallTrace.log(flow + ": " + step);
	}

	public String getLastStep() {
		return lastStep;
	}
}
