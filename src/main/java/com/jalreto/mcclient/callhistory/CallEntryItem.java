/*
 * Links one CallEntry to the fragment that shows it; the adapter installs the item as its row's
 * click listener, and a tap hands the entry's number to the fragment's dialNumber.
 */
package com.jalreto.mcclient.callhistory;

import android.view.View;

/**
 * One row of the call-history list: the stored call, and its tap, which calls the number back.
 */
final class CallEntryItem
	implements View.OnClickListener
{
	final CallHistoryFragment	fragment;

	final CallEntry				entry;

	CallEntryItem(CallHistoryFragment fragment, CallEntry entry, int index)
	{
		this.fragment = fragment;
		this.entry = entry;
	}

	@Override
	public final void onClick(View view)
	{
		fragment.dialNumber(entry.number, false);
	}
}
