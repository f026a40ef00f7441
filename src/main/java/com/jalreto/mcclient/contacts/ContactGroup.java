/*
 * Keys of the two lists that ContactGroupRegistry loads and reports.
 */
package com.jalreto.mcclient.contacts;

public enum ContactGroup {
	FAVORITES, FAVORITES_PRESENCE
}
