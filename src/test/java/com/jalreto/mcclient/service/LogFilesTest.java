/*
 * Checks that the app's log files are written through the handlers listed in
 * SDCardHandler.handlers, and that writing follows the external storage state. fileOf finds the
 * file of one log class, and read returns its text. mount() runs before and after every test, so
 * each test starts and ends with storage mounted. The tests cover three paths: a worker-thread
 * crash reaching CrashReporter, writes skipped while storage is unmounted, and SDCardFlushTask
 * moving a file over 1,000,000 bytes to ".bak".
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.gui.CrashReporter;
import com.jalreto.mcclient.gui.MCClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class LogFilesTest {

	/** The file of the log: the one that the log made when its class was loaded. */
	private static File fileOf(Class<?> log) {
		// Holds the list's lock while iterating, so a handler registered from another thread
		// cannot change the list mid-loop. The first handler that is an instance of the log class
		// wins.
		synchronized (SDCardHandler.handlers) {
			for (Object handler : SDCardHandler.handlers) {
				if (log.isInstance(handler)) {
					return ((SDCardHandler) handler).getFile();
				}
			}
		}
		// Without a handler of that class the test fails here, naming the class, instead of with a
		// null file later.
		throw new AssertionError(log + " has no file");
	}

	private static String read(Class<?> log) throws Exception {
		File file = fileOf(log);
		// A file that was never created reads as "", so the assertFalse after the unmount passes
		// when nothing was written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	/**
	 * Running after each test as well puts storage back to mounted even when a test fails while
	 * unmounted. onStorageStateChanged makes the handlers take up the shadow's new state.
	 */
	@Before
	@After
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SDCardHandler.onStorageStateChanged();
	}

	@Test
	public void crashOnWorkerThreadLandsInExceptionLogAndReachesPreviousHandler() throws Exception {
		// Receives whatever the handler that was installed before CrashReporter gets passed.
		final AtomicReference<Throwable> previous = new AtomicReference<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				previous.set(e);
			}
		});
		// Creating the activity installs CrashReporter as the default handler, replacing the one
		// set just above.
		Robolectric.buildActivity(MCClient.class).create().destroy();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("worker crashed", new RuntimeException("the cause"));
			}
		});
		worker.start();
		// The uncaught handler runs on the worker before it terminates, so once join returns the
		// log has already been written.
		worker.join();

		assertTrue(read(ExceptionLog.class).contains("IllegalStateException: worker crashed"));
		assertTrue(read(ExceptionLog.class).contains("RuntimeException: the cause"));
		// CrashReporter passes the crash on to the handler it replaced.
		assertTrue(previous.get() instanceof IllegalStateException);
		// recovery has the service started again
		Intent restart = shadowOf(shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		// The saved intent is read from the PendingIntent of the next AlarmManager alarm.
		assertTrue(restart.getComponent().getClassName().endsWith("SipService"));
	}

	@Test
	public void logsWriteTheirFilesOnlyWhileStorageIsWritable() throws Exception {
		CallTrace.log("first trace");
		AppLog.info("Test", "first line");
		assertTrue(read(CallTrace.class).contains("CallTrace: first trace"));
		assertTrue(read(AppLog.class).contains("Test: first line"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The receiver is called directly with the unmount intent, after the shadow state has
		// changed.
		new SDCardReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
		CallTrace.log("while unmounted");
		assertFalse(read(CallTrace.class).contains("while unmounted"));

		mount();
		CallTrace.log("after mount");
		assertTrue(read(CallTrace.class).contains("after mount"));
	}

	@Test
	public void flushTaskRotatesAFileOver1MbToBak() throws Exception {
		CallLogger.log("a call");
		File file = fileOf(CallLogger.class);
		RandomAccessFile grow = new RandomAccessFile(file, "rw");
		// Grows the file to 1,000,001 bytes, one byte over the 1,000,000 limit that the test name
		// calls 1 MB.
		grow.setLength(1000001);
		grow.close();

		// Run synchronously, so the rotation is done when run() returns.
		new SDCardFlushTask().run();
		assertTrue(new File(file.getPath() + ".bak").exists());
		CallLogger.log("after rotation");
		// After rotation the file holds only the new line, so it stays far below 1000 bytes.
		assertTrue(file.length() < 1000);
	}
}
