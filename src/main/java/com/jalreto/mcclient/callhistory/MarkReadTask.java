/*
 * Wraps the loader's updateNewMissedCount so that it can be handed to a thread or executor.
 */
package com.jalreto.mcclient.callhistory;

/**
 * Marks the missed calls read on its own thread, after the list has been loaded.
 */
final class MarkReadTask
	implements Runnable
{
	final CallHistoryLoader	loader;

	MarkReadTask(CallHistoryLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public final void run()
	{
		loader.updateNewMissedCount();
	}
}
