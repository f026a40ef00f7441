/*
 * Application subclass whose only work is the init call below.
 */
package com.jalreto.mcclient;

import android.app.Application;

import com.jalreto.util.CommonUtils;

/**
 * Makes the application context known to CommonUtils before any activity, service or receiver
 * of the client runs.
 */
public final class MCApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The Application object lives as long as the process, so the context handed on never
		// outlives it.
		CommonUtils.init(this);
	}
}
