package com.jalreto.mcclient.callhistory;

public class CallEntryItem {

	public CallEntryItem(CallHistoryFragment callHistoryFragment, CallEntry callEntry, int value) {
		throw new UnsupportedOperationException("Call history: the history tab, filters, delete all, missed calls, recording calls, calling back");
	}
}
