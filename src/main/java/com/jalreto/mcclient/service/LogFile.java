/*
 * Base of the per-file logs. The subclass passes a file name, which is resolved under the log
 * directory and attached once. The openWriter, getWriter and getFile overrides let SDCardHandler
 * hand in and read back the writer. append is the only write path: it is synchronized and
 * time-stamps each line.
 */
package com.jalreto.mcclient.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A log file of its own under SDCardHandler.getLogDirectory(). Lines are written while the
 * external storage is writable; a writer that the storage closed is opened again.
 */
abstract class LogFile extends SDCardHandler {

	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside the synchronized append.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private final File file;

	private BufferedWriter writer;

	/**
	 * Monitors are reentrant, so an append nested on the same thread gets past the lock; this flag
	 * is what stops it.
	 */
	private boolean opening;

	LogFile(String fileName) {
		file = getFile(getLogDirectory() + fileName);
		attachFile(file);
	}

	@Override
	protected final void openWriter(BufferedWriter newWriter) {
		writer = newWriter;
	}

	@Override
	protected final BufferedWriter getWriter() {
		return writer;
	}

	@Override
	protected final File getFile() {
		return file;
	}

	/** Appends one time-stamped line. */
	final synchronized void append(String tag, String message) {
		// a line that opening the file logs on this thread goes to android.util.Log only
		if (!isWritable() || opening) {
			return;
		}
		opening = true;
		// A line is the time stamp, a space, the tag, ": ", the message and a newline.
		String line = timeFormat.format(new Date()) + " " + tag + ": " + message + "\n";
		try {
			if (writer == null) {
				// With no writer set, the file is attached again before writing.
				attachFile(getFile(file.getPath()));
			}
			if (writer != null) {
				try {
					writeLine(line);
				} catch (IOException closed) {
					// the storage closed the writer: open it again once
					openWriter(new BufferedWriter(new FileWriter(getFile(file.getPath()), true)));
					writeLine(line);
				}
			}
		} catch (IOException e) {
			// Any IOException, including one from the second write, drops the writer, so the next
			// append attaches anew.
			writer = null;
		} finally {
			// Cleared in finally so that a failed write does not block all later lines.
			opening = false;
		}
	}
}
