/*
 * Listener of ContactGroupRegistry; each reload calls onGroupChanged once per group.
 */
package com.jalreto.mcclient.contacts;

public interface ContactGroupCallback {

	void onGroupChanged(ContactGroup contactGroup);

	void onGroupRemoved(ContactGroup contactGroup);
}
