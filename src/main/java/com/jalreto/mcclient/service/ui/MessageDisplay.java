/*
 * A one-method callback through which a component hands a message text to whatever shows it.
 */
package com.jalreto.mcclient.service.ui;

/**
 * Shows messages to the user.
 */
public interface MessageDisplay {

	void showMessage(String message);
}
