package com.jalreto.mcclient.callhistory;

import android.app.Activity;
import android.widget.ArrayAdapter;
import java.util.List;

public class CallHistoryAdapter extends ArrayAdapter {

	public CallHistoryAdapter(CallHistoryFragment callHistoryFragment, Activity activity) {
		super(activity, 0);
		throw new UnsupportedOperationException("Call history: the history tab, filters, delete all, missed calls, recording calls, calling back");
	}

	public void addEntries(List list) {
		throw new UnsupportedOperationException("Call history: the history tab, filters, delete all, missed calls, recording calls, calling back");
	}
}
