/*
 * Base class for writers that append to files on external storage, plus static helpers for
 * whole-file writes. Storage state lives in the static available and writable flags, which are set
 * at class load and updated by onStorageStateChanged; that method also closes or reopens each
 * registered handler's writer. A subclass supplies the writer and the file. attachFile registers
 * the handler and opens a writer, writeLine appends to it, and SDCardFlushTask, run by the flush
 * timer, calls rotateIfLarge so that large files move to a .bak copy. closeWriter unregisters the
 * handler.
 */
package com.jalreto.mcclient.service;

import android.os.Environment;
import android.util.Log;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SDCardHandler {
	private static final String TAG = "SDCardHandler";

	public static Timer flushTimer = new Timer();

	public static TimerTask flushTask = null;

	private static boolean available = Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED)
			|| Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED_READ_ONLY);

	private static boolean writable = Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED);

	/**
	 * Holds every handler that called attachFile until closeWriter removes it; the flush task and
	 * storage-state changes walk this list.
	 */
	static final List handlers = Collections
			.synchronizedList(new ArrayList(2));

	/**
	 * Opens or closes the writer to match the external storage state.
	 */
	private void refreshWriter() {
		if (writable == false) {
			// if writer is open and we got no storage than close writer
			if (getWriter() != null) {
				try {
					getWriter().close();
					AppLog.log(TAG,
							"File writing on external storage has been closed!");
				} catch (IOException e) {
					AppLog.log(TAG, "Error while closing BufferedWriter!");
				}
			}
		} else {
			// if no writer but we got storage than open writer for write access
			if (getWriter() == null) {
				try {
					openWriter(new BufferedWriter(new FileWriter(getFile(),
							true)));

					AppLog.log(TAG,
							"File writing on external storage has been opened!");
				} catch (IOException ioe) {
					AppLog.log(TAG,
							"Could not create new BufferedWriter for logging!");
					// Ignore
				}
			}
		}

	}

	private static boolean writeStreamToFile(InputStream in, File dstFile,
			boolean logFile) {
		boolean ret = false;
		Writer bufferedWriter = null;

		if (writable == true) {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(in));
			StringBuffer sbLogFileContent = new StringBuffer();
			try {
				try {
					String currentLine;

					bufferedWriter = new BufferedWriter(new FileWriter(dstFile));
					while (CommonUtils.isEmpty(currentLine = bufferedReader
							.readLine()) == false) {
						bufferedWriter.write(currentLine + "\n");
						if (logFile) {
							sbLogFileContent.append(currentLine + "\n");
						}
					}

					bufferedWriter.close();
					if (logFile) {
						AppLog.info(TAG, sbLogFileContent.toString());
					}
					ret = true;
				} catch (Exception e) {
					AppLog.error(TAG, "Error writing data in " + dstFile.getPath());
				}
			} finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (IOException e) {
						// ignore
					}
				}
				try {
					bufferedReader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		return ret;
	}

	public static boolean writeFile(String content, File dstFile) {
		return writeText(content, dstFile, /*append*/ false);
	}

	/**
	 * With append false the file is truncated, and with true the text is added to the end. The
	 * result is true only when the text was written and flushed, and false when storage is not
	 * writable or writing threw; the writer is closed in every case.
	 */
	private static boolean writeText(String content, File dstFile, boolean append) {
		boolean ret = false;
		Writer bufferedWriter = null;

		if (writable == true) {
			try {
				try {
					bufferedWriter = new BufferedWriter(new FileWriter(dstFile,
							append));

					bufferedWriter.write(content);
					bufferedWriter.flush();

					ret = true;
				} catch (Exception e) {
					AppLog.error(TAG, "Error writing data in " + dstFile.getPath());
				}
			} finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (Exception e) {
						AppLog.error(TAG, "Error closing the bufferedWriter. ");
					}
				}
			}
		} else {
			AppLog.error(TAG, "Error writing data in " + dstFile.getPath()
					+ "; storageWriteable: " + writable);
		}

		return ret;
	}

	/**
	 * The file and any missing parent directories are created only while storage is writable;
	 * otherwise the File returned may name a path that does not exist.
	 */
	public static File getFile(String filename) {
		File file = new File(filename);

		ensureFileExists(file);

		return file;
	}

	/**
	 * Returns false without touching anything when storage is not writable or the file is missing.
	 */
	public static boolean deleteFile(File dstFile) {
		boolean deleted = false;

		if (writable == true) {
			if (dstFile.exists()) {
				deleted = dstFile.delete();
			}
		}

		return deleted;
	}

	public static boolean appendFile(String newLine, File file) {
		return writeText(newLine, file, /*append*/ true);
	}

	private static File ensureFileExists(File file) {
		// if not we need to create it
		if (writable == true) {
			if (!file.exists()) {
				AppLog.log(TAG, file.getAbsolutePath()
						+ " does not exist, make a new one");

				// create parent dir if needed
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				try {
					// create file itself here
					if (file.getParentFile().canWrite()) {
						file.createNewFile();
					} else {
						CommonUtils.log(TAG, "Directory '"
								+ file.getParentFile().getPath()
								+ "' is not writeable!", LogLevel.ERROR);
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}
		}

		return file;
	}

	public static boolean deleteFileAt(String filename) {
		return deleteFile(new File(filename));
	}

	/**
	 * Renames the file to its path plus .bak, first deleting any earlier backup, and returns true
	 * only if the rename succeeded, which leaves the original path free for a new file.
	 */
	private static boolean backupAndRename(File file) {
		boolean renamed = false;

		if (writable) {
			try {
				String filename = file.getPath();
				// backup file
				File dstFile = new File(filename + ".bak");

				// remove previous backup if there was one
				if (dstFile.exists()) {
					dstFile.delete();
				}

				// rename current to .bak
				if (file.renameTo(dstFile)) {
					file = new File(filename);

					renamed = true;
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return renamed;
	}

	/**
	 * Informs the SDCardHandler about changes of the external storage state
	 */
	public static void onStorageStateChanged() {
		String state = Environment.getExternalStorageState();

		// A mounted state allows reading and writing, a read-only mount keeps reads but stops all
		// writes, and any other state allows neither.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			writable = true;
			available = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			available = true;
			writable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			writable = false;
			available = false;
		}

		// we have to inform each handler that attached files
		Log.d(TAG, "SDCard state changed! Available: " + available
				+ ", writeable: " + writable);
		if (handlers != null) {
			Iterator itHandlers = SDCardHandler.handlers.iterator();
			while (itHandlers.hasNext()) {
				SDCardHandler handler = (SDCardHandler) itHandlers.next();

				// Update the FileWriter if any
				if (writable == false) {
					// if writer is open and we got no storage than close writer
					if (handler.getWriter() != null) {
						try {
							handler.getWriter().close();
							AppLog.log(
									TAG,
									"File writing on external storage has been closed!");
						} catch (IOException e) {
							AppLog.log(TAG, "Error while closing BufferedWriter!");
						}
					}
				} else {
					// if no writer but we got storage than open writer for
					// write access
					if (handler.getWriter() == null) {
						try {
							handler.openWriter(new BufferedWriter(
									new FileWriter(handler.getFile(), true)));

							AppLog.log(
									TAG,
									"File writing on external storage has been opened!");
						} catch (IOException ioe) {
							AppLog.log(
									TAG,
									"Could not create new BufferedWriter for logging!");
							// Ignore
						}
					}
				}
			}
		}
	}

	public static File getExternalStorageDir() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * The result ends in a separator (storage root, separator, productName, separator), so callers
	 * append just a file name.
	 */
	public static String getLogDirectory() {
		StringBuilder sb = new StringBuilder();
		sb.append(getExternalStorageDir());
		sb.append(File.separator);
		sb.append(MCClient.productName);
		sb.append(File.separator);

		return sb.toString();
	}

	public static boolean isAvailable() {
		return available;
	}

	/**
	 * Check wether we have r/w-access to the external storage
	 * 
	 * @return true if we can write to sdcard
	 */
	public static boolean isWritable() {
		return writable;
	}

	/**
	 * Start a timer which is calling a flush task every ten minutes to rollover the
	 * file if log has exceeded file size.
	 */
	public static void startFlushTimer() {
		if (flushTask == null) {
			flushTask = new SDCardFlushTask();

			// The first flush runs after 1000 ms, then every 600 * 1000 = 600000 ms, which is ten
			// minutes; the flushTask check keeps repeated calls from scheduling a second task.
			flushTimer.scheduleAtFixedRate(flushTask, 1000, 600 * 1000);
		}
	}

	/**
	 * Stops the flush timer.
	 */
	public static void stopFlushTimer() {
		if (flushTask != null) {
			// Only the task is cancelled; flushTimer stays alive so startFlushTimer can schedule a
			// new task later.
			flushTask.cancel();
			flushTask = null;
		}
	}

	/**
	 * Subclasses must provide implementation of this method.
	 */
	protected abstract void openWriter(BufferedWriter writer);

	/**
	 * Attach file and call openWriter method of the implementing subclass to
	 * open writer.
	 */
	protected final boolean attachFile(File file) {
		// add this handler on attach a file, if not already added
		if (handlers.contains(this) == false) {
			// add this handler to list
			handlers.add(this);
		}

		boolean attached = false;

		// Nothing is opened unless storage is writable and the file already exists and is
		// writable; attachFile never creates it, while getFile(String) can.
		if (writable) {
			if (file.exists() && file.canWrite()) {
				// A file over 1000000 bytes is moved to .bak first, so the append writer opened
				// next starts a new empty file at the same path.
				if (file.length() > 1000000) {
					// Rotate current file so it is not too big
					backupAndRename(file);
				}
				try {
					openWriter(new BufferedWriter(new FileWriter(file, true)));

					// attached is true only when the writer opened; a failed open still leaves the
					// handler registered.
					attached = true;
				} catch (IOException ioe) {
					// Could not attach this file anyways
				}
			}
		}

		return attached;
	}

	/**
	 * Subclasses must provide implementation of this method.
	 */
	protected abstract BufferedWriter getWriter();

	/**
	 * Write a line to the current file if any is attached.
	 */
	protected final void writeLine(String line) throws IOException {
		// getWriter must return an open writer here, so a successful attachFile comes first; each
		// line is flushed at once instead of waiting for close.
		if (writable) {
			getWriter().write(line);
			getWriter().flush();
		}
	}

	/**
	 * Subclasses must provide implementation of this method.
	 */
	protected abstract File getFile();

	/**
	 * Close the writer
	 */
	public final void closeWriter() {
		// remove us from handlers, we called close on writer
		handlers.remove(this);

		// close writer, if any
		try {
			// Since the handler is already out of handlers, the flush task and storage changes no
			// longer reach it; a failing close is ignored.
			if (getWriter() != null) {
				getWriter().close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * Check if file exceeded maximum size and rolled over if necessary.
	 */
	protected final void rotateIfLarge() {
		// Rotation starts at 1000000 bytes, while attachFile rotates only above that. After a
		// successful rename, a new append writer is opened on getFile, which now names a fresh
		// file, and any failure is only logged.
		try {
			// if log file exceeded 1MB we do a backup and rename
			if (getFile().length() >= 1000000) {
				// rotate file
				if (backupAndRename(getFile())) {
					openWriter(new BufferedWriter(new FileWriter(getFile(),
							true)));
				}
			}
		} catch (Exception e) {
			Log.d(TAG, getFile().getPath()
					+ " could not be read or backed up!");
		}
	}

}
