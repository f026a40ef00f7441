/*
 * The adapter holds CallEntryItem objects rather than bare CallEntry rows, and getView relies on
 * every element being one. Each row is filled from the item's entry plus the fragment's
 * numberTypeLabels, and the item doubles as the row's click listener.
 */
package com.jalreto.mcclient.callhistory;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;

import java.util.List;

/**
 * Rows of the call history (CallEntryItems): name or number, number-type label, date, duration
 * and an icon for the call type. A tap on a row calls its number back.
 */
final class CallHistoryAdapter extends ArrayAdapter
{
	final CallHistoryFragment	fragment;

	CallHistoryAdapter(CallHistoryFragment fragment, Activity activity)
	{
		super(activity, R.layout.recent_calls_list_item);
		this.fragment = fragment;
	}

	/**
	 * Appends after the rows already held; it clears nothing.
	 */
	final void addEntries(List items)
	{
		addAll(items);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Only a row the list cannot recycle is inflated; attachToRoot is false because the list
		// adds the view itself.
		if (convertView == null)
		{
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.recent_calls_list_item, parent, false);
		}
		CallEntryItem item = (CallEntryItem) getItem(position);
		// Example: with numberType 2 and three labels, the second label shows, while 0 or a value
		// past the labels shows nothing. A row without a name shows its number instead.
		CallEntry entry = item.entry;

		((TextView) view.findViewById(R.id.callName)).setText(CommonUtils
				.isEmpty(entry.name) ? entry.number : entry.name);
		// phoneTypes holds the labels of the types 1 (home) and up; 0 is a number without a type.
		((TextView) view.findViewById(R.id.callNumberType))
				.setText(entry.numberType > 0
						&& entry.numberType <= fragment.numberTypeLabels.length ? fragment.numberTypeLabels[entry.numberType - 1]
						: "");
		((TextView) view.findViewById(R.id.callDate)).setText(DateUtils
				.formatDateTime(getContext(), entry.date,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		((TextView) view.findViewById(R.id.callDuration)).setText(DateUtils
				.formatElapsedTime(entry.duration));

		// Missed is the fallback: any type other than incoming or outgoing gets the missed icon.
		int icon = R.drawable.ic_call_missed_holo_dark;
		if (entry.type == CallHistory.TYPE_INCOMING)
			icon = R.drawable.ic_call_incoming_holo_dark;
		else if (entry.type == CallHistory.TYPE_OUTGOING)
			icon = R.drawable.ic_call_outgoing_holo_dark;
		((ImageView) view.findViewById(R.id.callTypeIcon)).setImageResource(icon);

		// Set on every bind, since a recycled view still holds the listener of the row it showed
		// before.
		view.setOnClickListener(item);
		return view;
	}
}
