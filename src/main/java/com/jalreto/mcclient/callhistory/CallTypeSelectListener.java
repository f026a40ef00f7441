/*
 * Applies the row picked in the call type dialog. which is the row position, so it indexes
 * callTypeNames and becomes selectedCallType before refreshList(true) reloads with that type.
 */
package com.jalreto.mcclient.callhistory;

import android.content.DialogInterface;

final class CallTypeSelectListener
	implements DialogInterface.OnClickListener
{
	final CallHistoryFragment	fragment;

	CallTypeSelectListener(CallHistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		fragment.callTypeText.setText(fragment.callTypeNames[which]);
		fragment.selectedCallType = which;
		fragment.refreshList(true);
	}
}
