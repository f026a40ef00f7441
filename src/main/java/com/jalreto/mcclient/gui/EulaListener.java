/*
 * Callbacks of the EULA dialog: the user accepted or declined the licence text.
 */
package com.jalreto.mcclient.gui;

public interface EulaListener {

	void onEulaAccepted();

	void onEulaDeclined();
}
