/*
 * Draws the rows of the call type dialog, each label from callTypeNames in the list_item_icon
 * layout with an icon chosen by row position. Position 0 hides the icon and positions 1 to 3 show
 * the incoming, outgoing and missed icons. The label array must keep that order, which also
 * matches the TASK_LOAD_ offset in CallHistoryFragment.
 */
package com.jalreto.mcclient.callhistory;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;

final class CallTypeAdapter extends ArrayAdapter
{
	final CallHistoryFragment	fragment;

	CallTypeAdapter(CallHistoryFragment fragment, Context context,
			String[] labels)
	{
		super(context, R.layout.list_item_icon, R.id.listItem, labels);
		this.fragment = fragment;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Only newly inflated views get the transparent background, when CommonUtils asks for it;
		// recycled views keep theirs.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_icon, null);
			if (CommonUtils.useTransparentBackground())
				view.setBackgroundColor(Color.TRANSPARENT);
		}

		TextView customLabelText = (TextView) view.findViewById(R.id.listItem);
		customLabelText.setText((CharSequence) getItem(position));

		ImageView presenceView = (ImageView) view
				.findViewById(R.id.listItemPresence);
		// Each known position sets visibility explicitly because a recycled view may carry the
		// previous row's state; a position above 3 keeps whatever the reused view last showed.
		switch (position)
		{
		case 0:
			presenceView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			presenceView.setImageResource(R.drawable.ic_call_incoming_holo_dark);
			presenceView.setVisibility(View.VISIBLE);
			break;
		case 2:
			presenceView.setImageResource(R.drawable.ic_call_outgoing_holo_dark);
			presenceView.setVisibility(View.VISIBLE);
			break;
		case 3:
			presenceView.setImageResource(R.drawable.ic_call_missed_holo_dark);
			presenceView.setVisibility(View.VISIBLE);
			break;
		}

		return view;
	}
}
