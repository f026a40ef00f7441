/*
 * Callback with one event, onCallEnded; ActivationManager calls it when its service connection is
 * lost.
 */
package com.jalreto.mcclient.gui;

public interface ResultHandler {

	void onCallEnded();
}
