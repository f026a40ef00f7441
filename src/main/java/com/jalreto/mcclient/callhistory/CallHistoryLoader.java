/*
 * Runs one call-history database task off the main thread for CallHistoryFragment and applies its
 * result to that fragment. performTask does the database work for the task type: loading all calls
 * or one call type, marking missed calls read, or deleting everything. onResult then puts the
 * loaded rows into the fragment's static adapter and sets the empty view. Database access gets its
 * Context from CallHistoryFragment.instance, so a task only does its work while that static is
 * set. A load started with markRead starts a separate MarkReadTask thread after its result is
 * applied.
 */
package com.jalreto.mcclient.callhistory;

import android.view.View;

import com.jalreto.mcclient.task.BackgroundTask;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

final class CallHistoryLoader extends BackgroundTask
{
	final CallHistoryFragment	fragment;

	/**
	 * One of CallHistoryFragment's TASK_ constants, fixed for the life of this loader.
	 */
	private final int			taskType;

	private final boolean		markRead;

	/**
	 * The rows that performTask loaded; onResult hands them to the fragment only when the task
	 * was not interrupted.
	 */
	private List				loaded;

	public CallHistoryLoader(CallHistoryFragment fragment, int taskType,
			boolean markRead)
	{
		this.fragment = fragment;
		this.taskType = taskType;
		this.markRead = markRead;
	}

	/**
	 * Wraps each CallEntry in a CallEntryItem with its list position; type 0 means all calls. No
	 * rows gives an empty list, but a missing fragment instance gives null, which onResult turns
	 * into a cleared adapter.
	 */
	private List loadEntries(int type)
	{
		if (CallHistoryFragment.instance == null)
			return null;
		else
		{
			List results = null;
			if (type == 0)
				results = CallHistory.getInstance(
						CallHistoryFragment.instance.getActivity())
						.getAllEntries();
			else
			{
				results = CallHistory.getInstance(
						CallHistoryFragment.instance.getActivity())
						.getEntriesByType(type);
			}

			List itemList = null;
			if (results == null || results.isEmpty())
			{
				itemList = new ArrayList();
			}
			else
			{
				itemList = new ArrayList(results.size());
				for (int i = 0; i < results.size(); i++)
				{
					CallEntry entry = (CallEntry) results.get(i);
					itemList.add(new CallEntryItem(fragment, entry, i));
				}
			}

			// Cleared after each load so that onShown does not force another reload.
			fragment.hasNewMissedCalls = false;

			return itemList;
		}
	}

	/**
	 * Marks new missed rows read, returns how many changed and records in hasNewMissedCalls
	 * whether any did; with no fragment instance the count stays 0.
	 */
	final int updateNewMissedCount()
	{
		int count = 0;
		if (CallHistoryFragment.instance != null)
			count = CallHistory.getInstance(
					CallHistoryFragment.instance.getActivity())
					.markMissedCallsRead();

		fragment.hasNewMissedCalls = count > 0;

		return count;
	}

	/**
	 * Does nothing when performTask failed or was interrupted; a mark-read task skips the switch
	 * and reaches only the markRead check.
	 */
	@Override
	protected final void onResult(boolean resultOK)
	{
		if (resultOK)
		{
			switch (taskType)
			{
			case CallHistoryFragment.TASK_LOAD_ALL:
			case CallHistoryFragment.TASK_LOAD_INCOMING:
			case CallHistoryFragment.TASK_LOAD_OUTGOING:
			case CallHistoryFragment.TASK_LOAD_MISSED:
				fragment.entries = loaded;
				if (CallHistoryFragment.adapter != null)
				{
					CallHistoryFragment.adapter.clear();
					if (fragment.entries != null)
					{
						CallHistoryFragment.adapter.addEntries(fragment.entries);
						CallHistoryFragment.adapter.notifyDataSetChanged();
						if (CallHistoryFragment.instance != null
								&& CallHistoryFragment.instance.getActivity() != null)
						{
							try
							{
								if (fragment.entries == null
										|| fragment.entries.isEmpty())
								{
									CallHistoryFragment.instance.getActivity()
											.findViewById(android.R.id.empty)
											.setVisibility(View.VISIBLE);
								}
								else
								{
									CallHistoryFragment.instance.getActivity()
											.findViewById(android.R.id.empty)
											.setVisibility(View.GONE);
								}
							}
							catch (Exception ise)
							{
								CommonUtils.logException(CallHistoryFragment.class
										.getSimpleName(), ise);
							}
						}
					}
					else
					{
						CallHistoryFragment.adapter.notifyDataSetChanged();
					}
					// Set only when an adapter existed to fill, so a load that finished without a
					// view is done again later.
					fragment.listLoaded = true;
				}
				break;
			case CallHistoryFragment.TASK_DELETE_ALL:
				if (fragment.entries != null)
				{
					fragment.entries.clear();
				}

				if (CallHistoryFragment.adapter != null)
				{
					CallHistoryFragment.adapter.clear();
					CallHistoryFragment.adapter.notifyDataSetChanged();
					fragment.emptyView.setVisibility(View.VISIBLE);
				}
			}

			if (markRead)
			{
				// Runs MarkReadTask with this loader on its own thread after the list has been
				// filled.
				Thread t = new Thread(new MarkReadTask(this), fragment.TAG
						+ "-DBHandler-markRead");
				t.start();
			}
		}
	}

	@Override
	protected final boolean performTask()
	{
		boolean resultOK = false;
		switch (taskType)
		{
		case CallHistoryFragment.TASK_LOAD_ALL:
			resultOK = true;
			loaded = loadEntries(0);
			break;
		case CallHistoryFragment.TASK_LOAD_INCOMING:
			resultOK = true;
			loaded = loadEntries(CallHistory.TYPE_INCOMING);
			break;
		case CallHistoryFragment.TASK_LOAD_OUTGOING:
			resultOK = true;
			loaded = loadEntries(CallHistory.TYPE_OUTGOING);
			break;
		case CallHistoryFragment.TASK_LOAD_MISSED:
			resultOK = true;
			loaded = loadEntries(CallHistory.TYPE_MISSED);
			break;
		case CallHistoryFragment.TASK_MARK_READ:
			resultOK = true;
			updateNewMissedCount();
			break;
		// Delete reports failure when no fragment instance is there to supply a Context.
		case CallHistoryFragment.TASK_DELETE_ALL:
			if (CallHistoryFragment.instance != null)
			{
				resultOK = true;
				CallHistory.getInstance(CallHistoryFragment.instance.getActivity()).clearAll();
			}
			break;
		}

		// An interrupt from startLoader, onResume or onDestroyView turns any result into false,
		// even though the database work has already run.
		if (Thread.currentThread().isInterrupted())
		{
			resultOK = false;
		}
		return resultOK;
	}
}
