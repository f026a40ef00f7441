/*
 * Callback through which a text message is handed to a listener.
 */
package com.jalreto.mcclient.gui.settings;

public interface OtaMessageListener {

	void onMessage(String message);
}
