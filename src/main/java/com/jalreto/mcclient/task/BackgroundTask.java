/*
 * Runs work on whatever thread calls run(), then delivers its boolean outcome on the main thread.
 */
package com.jalreto.mcclient.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Work for a background thread: run() does performTask on the calling thread and then hands its
 * result to onResult on the main looper.
 */
public abstract class BackgroundTask implements Runnable {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BackgroundTask() {
	}

	/** Does the work; true when it succeeded. */
	protected abstract boolean performTask();

	/** Receives the result of performTask on the main looper. */
	protected abstract void onResult(boolean resultOK);

	@Override
	public void run() {
		final boolean result = performTask();
		// The Handler is bound to the main looper, so onResult runs there later, never inside
		// run() itself, even when run() is called on a background thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onResult(result);
			}
		});
	}
}
