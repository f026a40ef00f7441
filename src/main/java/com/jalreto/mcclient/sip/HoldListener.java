/*
 * A one-method callback that is handed a boolean hold flag.
 */
package com.jalreto.mcclient.sip;

public interface HoldListener {

	void setHold(boolean hold);
}
