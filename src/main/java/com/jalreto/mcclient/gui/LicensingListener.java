/*
 * Receives whether an activation attempt succeeded.
 */
package com.jalreto.mcclient.gui;

public interface LicensingListener {

	void onResult(boolean activated);
}
