/*
 * Opens the call type dialog when the selector is tapped, with a CallTypeAdapter for the rows and
 * a CallTypeSelectListener that applies the choice to the same fragment.
 */
package com.jalreto.mcclient.callhistory;

import android.app.AlertDialog;
import android.view.View;

import com.aastra.aastramc.gui.R;

final class CallTypeClickListener
	implements View.OnClickListener
{
	final CallHistoryFragment	fragment;

	CallTypeClickListener(CallHistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.recentCalls_change_call_type);
        builder.setAdapter(new CallTypeAdapter(fragment, fragment.getActivity(),
        		fragment.callTypeNames), new CallTypeSelectListener(fragment));

	    AlertDialog dialog = builder.create();
	    dialog.setOwnerActivity(fragment.getActivity());
	    dialog.show();
	}
}
