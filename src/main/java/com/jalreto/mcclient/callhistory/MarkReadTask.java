package com.jalreto.mcclient.callhistory;

public class MarkReadTask implements Runnable {

	public MarkReadTask(CallHistoryLoader callHistoryLoader) {
		throw new UnsupportedOperationException("Call history: the history tab, filters, delete all, missed calls, recording calls, calling back");
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("Call history: the history tab, filters, delete all, missed calls, recording calls, calling back");
	}
}
