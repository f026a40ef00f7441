/*
 * Shows the call history list in a tab and keeps it in step with CallHistory. Each load, mark-read
 * or delete runs on a new thread through CallHistoryLoader, and startLoader interrupts any
 * previous loader first. The loader then fills the static adapter and sets entries, listLoaded and
 * hasNewMissedCalls on this fragment. The fragment observes CallHistory from onCreateView until
 * onDestroyView, so an insert or clear reloads the list. The static instance and adapter are
 * cleared in onDestroyView, and the loader checks them, so work that runs after the view is gone
 * finds null and skips the update.
 */
package com.jalreto.mcclient.callhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.BaseFragment;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ui.StatusNotifier;
import com.jalreto.util.CommonUtils;

import java.util.List;

public class CallHistoryFragment extends BaseFragment implements
		View.OnKeyListener, CallHistoryObserver
{
	/**
	 * TASK_LOAD_ALL plus selectedCallType picks the load task: 0 gives 1 (all), 1 gives 2
	 * (incoming), 2 gives 3 (outgoing) and 3 gives 4 (missed), matching the order of the type
	 * dialog's rows.
	 */
	static final int	TASK_LOAD_ALL			= 1;

	static final int	TASK_LOAD_INCOMING		= 2;

	static final int	TASK_LOAD_OUTGOING		= 3;

	static final int	TASK_LOAD_MISSED		= 4;

	static final int	TASK_MARK_READ			= 10;

	static final int	TASK_DELETE_ALL			= 20;

	private static final int	MENU_DELETE_ALL			= 30;

	static CallHistoryAdapter	adapter;

	static CallHistoryFragment	instance;

	/**
	 * Holds the latest loader thread. Replacing it interrupts the old one, whose performTask
	 * returns false if the interrupt came before its final check, and onResult with false changes
	 * nothing.
	 */
	private static Thread		loaderThread;

	CharSequence[]				numberTypeLabels;

	String[]					callTypeNames;

	TextView					callTypeText;

	private ListView			listView;

	View						emptyView;

	final String				TAG						= "CallHistoryFragment";

	/**
	 * Set by the loader's onResult, on the main thread, to the rows of a load that was not
	 * interrupted.
	 */
	volatile List				entries;

	/**
	 * Index into callTypeNames and the type dialog rows; 0 shows all calls.
	 */
	int							selectedCallType		= 0;

	/**
	 * The loader sets this true when a mark-read changed any missed rows and false after each
	 * load; onShown forces a reload while it is true.
	 */
	boolean						hasNewMissedCalls;

	/**
	 * True once a load's result has reached an adapter; refreshList loads whenever this is false,
	 * even without a refresh request.
	 */
	boolean						listLoaded;

	/**
	 * True while the call history tab shows: a call added then is marked read at once (refreshList).
	 */
	public static boolean isHistoryShown()
	{
		return instance != null && instance.isShown();
	}

	private void startLoader(int taskType, boolean markRead)
	{
		if (loaderThread != null)
		{
			loaderThread.interrupt();
			loaderThread = null;
		}
		CallHistoryLoader loader = new CallHistoryLoader(this, taskType,
				markRead);
		loaderThread = new Thread(loader, TAG + "-DBHandler-" + taskType);
		loaderThread.start();
	}

	/**
	 * A load is due when refresh is asked or nothing is loaded yet. If it is due and the tab
	 * shows, the list is loaded and marked read; if it is due and hidden, it is only loaded;
	 * otherwise a mark-read task runs. Example: refresh false and listLoaded true give
	 * TASK_MARK_READ.
	 */
	final void refreshList(boolean refresh)
	{
		if ((refresh || !listLoaded) && isShown())
		{
			AppLog.debug(TAG, "reload list & mark read");
			startLoader(TASK_LOAD_ALL + selectedCallType, true);
			if (instance != null && instance.getActivity() != null)
			{
				// The list is about to be shown and marked read, so StatusNotifier is asked to
				// cancel MISSED_CALLS_ID.
				new StatusNotifier(instance.getActivity()).cancel(StatusNotifier.MISSED_CALLS_ID);
			}
		}
		else if ((refresh || !listLoaded) && !isShown())
		{
			AppLog.debug(TAG, "reload list");
			startLoader(TASK_LOAD_ALL + selectedCallType, false);
		}
		else if (!refresh && listLoaded || isShown())
		{
			AppLog.debug(TAG, "mark read");
			startLoader(TASK_MARK_READ, false);
		}
	}

	/**
	 * Strips dashes and returns false only for an empty number; for example, "555-0100" becomes
	 * "5550100". host is kept only when it is a DialtactsActivity: dialOnly passes the number to
	 * SipService.dial with it, and otherwise the call is placed and that activity is finished.
	 */
	final boolean dialNumber(String number, boolean dialOnly)
	{
		if (!CommonUtils.isEmpty(number))
		{
			// trim numbers of dashes
			String formatted = number.replaceAll("-", "");

			Activity host = getActivity();
			if (host != null && !(host instanceof DialtactsActivity))
				host = null;
			if (dialOnly)
			{
				SipService.getInstance().dial(formatted, getActivity(), host);
			}
			else
			{
				SipService.getInstance().call(formatted);
				if (host != null)
					host.finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds the same dialog as CallTypeClickListener.
	 */
	private void showCallTypeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.recentCalls_change_call_type);
		builder.setAdapter(new CallTypeAdapter(this, getActivity(),
				callTypeNames), new CallTypeSelectListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(getActivity());
		dialog.show();
	}

	/**
	 * Finds the empty view through the activity, not the emptyView field; any exception from that
	 * lookup is logged and swallowed.
	 */
	private void updateEmptyView()
	{
		if (instance != null && instance.getActivity() != null)
		{
			try
			{
				if (entries == null || entries.isEmpty())
				{
					instance.getActivity().findViewById(android.R.id.empty)
							.setVisibility(View.VISIBLE);
				}
				else
				{
					instance.getActivity().findViewById(android.R.id.empty)
							.setVisibility(View.GONE);
				}
			}
			catch (Exception ise)
			{
				CommonUtils.logException(TAG, ise);
			}
		}
	}

	/**
	 * Runs on the thread that wrote to CallHistory, inside its class lock; it only starts a new
	 * loader thread and returns.
	 */
	@Override
	public final void onHistoryChanged()
	{
		refreshList(true);
	}

	@Override
	public final void onShown()
	{
		super.onShown();
		if (instance != null)
		{
			if (instance.getActivity() != null)
			{
				new StatusNotifier(instance.getActivity()).cancel(StatusNotifier.MISSED_CALLS_ID);
			}
			// Reloads when missed calls were marked since the last load or nothing is loaded yet;
			// otherwise refreshList starts a mark-read task.
			refreshList(hasNewMissedCalls);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Starts with nothing loaded, so the first refreshList always loads.
		hasNewMissedCalls = false;
		listLoaded = false;

		// retain our instance data across orientation changes
		setRetainInstance(true);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.add(4, MENU_DELETE_ALL, 0,
				R.string.recentCalls_deleteAll).setIcon(
				android.R.drawable.ic_menu_delete);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		numberTypeLabels = getResources().getTextArray(
				android.R.array.phoneTypes);
		// instance and adapter are static so the loader and isHistoryShown reach the current view;
		// both are set before addObserver lets a change start a load.
		instance = this;
		adapter = new CallHistoryAdapter(this, getActivity());

		callTypeNames = getActivity().getResources().getStringArray(
				R.array.history_types);

		View view = inflater.inflate(R.layout.recent_calls, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);

		listView.setAdapter(adapter);
		listView.setOnKeyListener(this);
		listView.setCacheColorHint(Color.TRANSPARENT);

		callTypeText = (TextView) view.findViewById(R.id.callTypeText);
		// selectedCallType survives because the instance is retained, so the label shows the
		// earlier choice.
		callTypeText.setText(callTypeNames[selectedCallType]);

		emptyView = view.findViewById(android.R.id.empty);
		emptyView.setVisibility(View.VISIBLE);

		view.findViewById(R.id.callType).setOnClickListener(
				new CallTypeClickListener(this));

		// add self as observer for call history
		CallHistory.addObserver(this);

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// remove self as observer for call history
		CallHistory.removeObserver(this);

		// reset self
		instance = null;
		// Clearing listLoaded makes the next view load from scratch.
		listLoaded = false;
		hasNewMissedCalls = false;
		adapter = null;

		// make sure loader is killed
		if (loaderThread != null)
		{
			loaderThread.interrupt();
			loaderThread = null;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// On a back key down, and only when DialtactsActivity.sendCodeOnBack is set, a fixed code
		// is sent through callOnLine. Returning false lets the key go on to its normal handling.
		case KeyEvent.KEYCODE_BACK: // back button
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& DialtactsActivity.sendCodeOnBack)
			{
				SipService.getInstance().callOnLine("**42", -1);
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_DELETE_ALL)
		{
			// Deletion runs on a loader thread; clearAll then notifies this fragment as an
			// observer, which starts a reload.
			startLoader(TASK_DELETE_ALL, false);
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Drops any running loader and forces a full reload of the current type.
		if (loaderThread != null)
		{
			loaderThread.interrupt();
			loaderThread = null;
		}

		refreshList(true);
	}
}
