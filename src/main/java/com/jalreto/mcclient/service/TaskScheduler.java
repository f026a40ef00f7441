/*
 * Wraps one Handler bound to the main looper, and schedule posts each runnable to it, so the task
 * runs on the UI thread once delayMs has passed.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main looper after a delay, so it may touch views and activities.
 */
public final class TaskScheduler {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public TaskScheduler() {
	}

	public void schedule(Runnable task, long delayMs) {
		handler.postDelayed(task, delayMs);
	}
}
