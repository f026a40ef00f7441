/*
 * Single callback telling a listener that the stored call history changed.
 */
package com.jalreto.mcclient.callhistory;

public interface CallHistoryObserver {

	void onHistoryChanged();
}
