/*
 * Logs an uncaught exception and each exception in its cause chain, and records each one in
 * ExceptionLog. It then runs the recovery routine and finally hands the exception to the handler
 * that was the default when this instance was constructed.
 */
package com.jalreto.mcclient.gui;

import com.jalreto.util.CommonUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ExceptionLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * CrashReporter logs uncaught exceptions and their causes, runs the recovery
 * and then passes the exception on to the previous default {@link Thread.UncaughtExceptionHandler}.
 *
 */

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
	
	private final String TAG = "ExceptionHandler";
	private final Thread.UncaughtExceptionHandler defaultHandler;

	
	
	/**
	 * Creates an instance of UncaughtExceptionHandler.
	 * 
	 */
	public CrashReporter() {
		super();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	
	
	private static String formatStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	
	
	/** {@inheritDoc} */
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {

		AppLog.log(TAG, "UncaughtException happened!!!!");
		
		AppLog.flush();

		AppLog.log(TAG, formatStackTrace(e));
		ExceptionLog.record(e);
		Throwable cause = e.getCause();
		// The top exception is logged with its full stack trace, but each cause only by its
		// message.
		while ( cause != null )
		{
			AppLog.log(TAG,cause.getMessage());
			ExceptionLog.record(cause);
			cause = cause.getCause();
		}

		try
		{
			CommonUtils.recover();
		}
		catch( Exception ex )
		{
			AppLog.log(TAG,"Exception in recovery process!!");
			CommonUtils.logException(TAG,ex);
		}
		// Reached even when recovery throws, because that exception is caught and logged above.
		defaultHandler.uncaughtException(t, e);
	}
	
}
