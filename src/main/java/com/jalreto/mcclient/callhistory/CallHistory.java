/*
 * Keeps the call log in one SQLite table behind a single process-wide instance. It also tells
 * registered CallHistoryObserver objects whenever a row is inserted or the table is cleared.
 * getInstance builds the instance once and opens a writable database through CallHistoryDbHelper,
 * and every query and update then uses that one handle. Static helpers such as addEntry and
 * getLastOutgoingNumber fetch the instance themselves, while the list readers and markers are
 * called on it. Observer add, remove and notify share the class lock with getInstance, so
 * notifications run on whichever thread did the write, while that thread holds the lock.
 */
package com.jalreto.mcclient.callhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CallHistory
{
	public static final String	TABLE_NAME				= "call_log";

	public static final String	COLUMN_ID				= "_id";

	public static final String	COLUMN_NUMBER			= "entry_number";

	public static final String	COLUMN_NAME				= "entry_name";

	public static final String	COLUMN_DATE				= "entry_date";

	public static final String	COLUMN_DURATION			= "entry_duration";

	public static final String	COLUMN_TYPE				= "entry_type";

	public static final String	COLUMN_NUMBER_TYPE		= "entry_number_type";

	/**
	 * Stored as 1 or 0 from CallEntry.isNew. getNewMissedCount and getLastMissedCallLabel select
	 * rows where it is 1, and markMissedCallsRead sets it back to 0, but only on missed-type rows.
	 */
	public static final String	COLUMN_NEW				= "entry_new";

	public static final String	COLUMN_CONTACT_ID		= "entry_contact_id";

	/**
	 * These values are stored in COLUMN_TYPE, and getEntriesByType and the loader's tasks use them
	 * as filters.
	 */
	public static final int		TYPE_INCOMING			= 1;

	public static final int		TYPE_OUTGOING			= 2;

	public static final int		TYPE_MISSED				= 3;

	private static final String	TAG						= "CallHistory";

	/**
	 * getInstance creates this and nothing in this class resets it, so the Context from the first
	 * call stays for the life of the process.
	 */
	private static CallHistory	instance;

	/**
	 * Stays null while no observer is registered; removeObserver sets it back to null when the
	 * last one leaves. Guarded by the class lock, as a loader thread notifies while the UI thread
	 * adds and removes.
	 */
	private static ArrayList	observers;

	/**
	 * Writable handle opened in reopen and used by every query here without reopening, so it must
	 * not be used once the helper has been closed.
	 */
	private SQLiteDatabase		database;

	private CallHistoryDbHelper	dbHelper;

	private final Context		context;

	private CallHistory(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the number of rows removed, which is 0 or 1 because _id is the primary key.
	 */
	private int deleteById(long id)
	{
		String where = COLUMN_ID + " = " + id;
		return database.delete(TABLE_NAME, where, null);
	}

	/**
	 * LIKE with the number as a bound pattern matches only that text when it holds no % or _. It
	 * can remove several rows for a number that appears more than once, and a null number becomes
	 * the text "null".
	 */
	private int deleteByNumber(String number)
	{
		String where = COLUMN_NUMBER + " LIKE ?";
		return database.delete(TABLE_NAME, where, new String[]
		{ String.valueOf(number) });
	}

	/**
	 * Notifies observers only when the insert succeeds; the return is the new row id, or -1 when
	 * SQLiteDatabase.insert fails.
	 */
	private long insertValues(ContentValues values)
	{
		long insertID = database.insert(TABLE_NAME, null, values);

		if (insertID == -1)
		{
			AppLog.error(TAG, "failed to add entry to the database");
		}
		else
		{
			AppLog.debug(TAG, "added entry to the database");
			notifyObservers();
		}
		return insertID;
	}

	/**
	 * Writes every CallEntry field except the id and the contact id. The number column is not null
	 * in the table, so a null number makes insert log the failure and return -1 with no
	 * notification.
	 */
	public static long addEntry(Context context, CallEntry entry)
	{
		long insertID = -1;
		CallHistory instance = getInstance(context);
		ContentValues values = new ContentValues(6);
		// don't put id, database handles this
		values.put(COLUMN_NUMBER, entry.number);
		values.put(COLUMN_NAME, entry.name);
		values.put(COLUMN_DATE, entry.date);
		values.put(COLUMN_DURATION, entry.duration);
		values.put(COLUMN_TYPE, entry.type);
		values.put(COLUMN_NUMBER_TYPE, entry.numberType);
		values.put(COLUMN_NEW, entry.isNew ? 1 : 0);

		insertID = instance.database.insert(TABLE_NAME, null, values);

		if (insertID == -1)
		{
			AppLog.error(TAG, "failed to add entry to the database");
		}
		else
		{
			AppLog.debug(TAG, "added entry to the database");
			notifyObservers();
		}
		return insertID;
	}

	/**
	 * Instance-side twin of addEntry, with the same column mapping, notification and return
	 * values.
	 */
	private long insertEntry(CallEntry newEntry)
	{
		long insertID = -1;
		ContentValues values = new ContentValues(6);

		// don't put id, database handles this
		values.put(COLUMN_NUMBER, newEntry.number);
		values.put(COLUMN_NAME, newEntry.name);
		values.put(COLUMN_DATE, newEntry.date);
		values.put(COLUMN_DURATION, newEntry.duration);
		values.put(COLUMN_TYPE, newEntry.type);
		values.put(COLUMN_NUMBER_TYPE, newEntry.numberType);
		values.put(COLUMN_NEW, newEntry.isNew ? 1 : 0);

		insertID = database.insert(TABLE_NAME, null, values);

		if (insertID == -1)
		{
			AppLog.error(TAG, "failed to add entry to the database");
		}
		else
		{
			AppLog.debug(TAG, "added entry to the database");
			notifyObservers();
		}
		return insertID;
	}

	/**
	 * Synchronized so two threads cannot both create the instance; any Context passed after the
	 * first call is ignored.
	 */
	public static synchronized CallHistory getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CallHistory(context);
			instance.reopen();
		}
		return instance;
	}

	/**
	 * A null observer is ignored and one already registered is not added again, so each observer
	 * gets one onHistoryChanged per change.
	 */
	public static synchronized void addObserver(CallHistoryObserver observer)
	{
		if (observer != null)
		{
			if (observers == null)
			{
				observers = new ArrayList(3);
			}
			else if (observers.contains(observer))
			{
				return;
			}
			observers.add(observer);
		}

	}

	/**
	 * Looks only at the newest row by date. That row is deleted when either its number or its date
	 * matches according to CallHistoryUtils, so at most one row goes, and an empty table returns
	 * 0.
	 */
	private int deleteRecentMatch(String number)
	{
		String[] columns = new String[]
		{ COLUMN_ID, COLUMN_NUMBER, COLUMN_DATE, COLUMN_TYPE };
		Cursor cursor = database.query(TABLE_NAME, columns, null, null, null,
				null, COLUMN_DATE + " DESC");
		int deleteCount = 0;
		String where = null;
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				if (CallHistoryUtils.numbersMatch(cursor.getString(cursor
						.getColumnIndex(COLUMN_NUMBER)), number)
						|| CallHistoryUtils.dateMatches(cursor.getLong(cursor
								.getColumnIndex(COLUMN_DATE))))
				{
					where = CallHistory.COLUMN_ID + " = "
							+ cursor.getLong(cursor
									.getColumnIndex(CallHistory.COLUMN_ID));
					deleteCount = database.delete(TABLE_NAME, where, null);
				}
			}
			cursor.close();
		}
		return deleteCount;
	}

	/**
	 * Returns the number on the newest outgoing row, or null when there is no outgoing row or no
	 * cursor.
	 */
	public static String getLastOutgoingNumber(Context context)
	{
		String number = null;
		CallHistory instance = CallHistory.getInstance(context);
		String[] columns = new String[]
		{ CallHistory.COLUMN_NUMBER };
		// The type is compared as the quoted text '2'; the integer column's affinity converts it,
		// so it matches the stored integer 2.
		Cursor cursor = instance.database.query(CallHistory.TABLE_NAME,
				columns, CallHistory.COLUMN_TYPE + " = '"
						+ CallHistory.TYPE_OUTGOING + "'", null, null, null,
				CallHistory.COLUMN_DATE + " DESC");
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				number = cursor.getString(cursor
						.getColumnIndex(CallHistory.COLUMN_NUMBER));
			}
			cursor.close();
		}
		return number;
	}

	/**
	 * Removing an observer that was never added changes nothing.
	 */
	public static synchronized void removeObserver(CallHistoryObserver observer)
	{
		if (observers != null && observer != null)
		{
			observers.remove(observer);
			if (observers.isEmpty())
			{
				observers = null;
			}
		}
	}

	/**
	 * Creates a fresh helper on each call; getWritableDatabase runs the helper's onCreate when the
	 * database file does not exist yet.
	 */
	private CallHistory reopen()
	{
		dbHelper = new CallHistoryDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database it opened, after which database must not be used.
	 */
	private void closeDatabase()
	{
		if (dbHelper != null)
		{
			dbHelper.close();
		}
	}

	private String fetchLastOutgoingNumber()
	{
		String number = null;
		String[] columns = new String[]
		{ CallHistory.COLUMN_NUMBER };
		Cursor cursor = database.query(CallHistory.TABLE_NAME, columns,
				CallHistory.COLUMN_TYPE + " = '" + CallHistory.TYPE_OUTGOING
						+ "'", null, null, null, CallHistory.COLUMN_DATE
						+ " DESC");
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				number = cursor.getString(cursor
						.getColumnIndex(CallHistory.COLUMN_NUMBER));
			}
			cursor.close();
		}
		return number;
	}

	/**
	 * Calls each observer's onHistoryChanged on the calling thread while holding the class lock,
	 * so an observer must not block on a thread that needs addObserver or removeObserver.
	 */
	private static synchronized void notifyObservers()
	{
		if (observers != null)
		{
			Iterator itr = observers.iterator();
			while (itr.hasNext())
				((CallHistoryObserver) itr.next()).onHistoryChanged();
		}
	}

	/**
	 * Returns every row, newest first, as CallEntry objects. An empty table gives an empty list,
	 * and the result is null only when query returns no cursor.
	 */
	public final List getAllEntries()
	{
		List result = null;
		String[] columns = new String[]
		{ COLUMN_ID, CallHistory.COLUMN_NUMBER, CallHistory.COLUMN_NAME,
				CallHistory.COLUMN_DATE, CallHistory.COLUMN_DURATION,
				CallHistory.COLUMN_TYPE, CallHistory.COLUMN_NUMBER_TYPE,
				CallHistory.COLUMN_NEW };
		Cursor cursor = database.query(TABLE_NAME, columns, null, null, null,
				null, CallHistory.COLUMN_DATE + " DESC");

		if (cursor != null)
		{
			result = new ArrayList(cursor.getCount());

			if (cursor.moveToFirst())
			{
				int idIndex = cursor.getColumnIndex(COLUMN_ID);
				int numberIndex = cursor.getColumnIndex(COLUMN_NUMBER);
				int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
				int dateIndex = cursor.getColumnIndex(COLUMN_DATE);
				int durationIndex = cursor.getColumnIndex(COLUMN_DURATION);
				int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
				int numTypeIndex = cursor.getColumnIndex(COLUMN_NUMBER_TYPE);
				int newIndex = cursor.getColumnIndex(COLUMN_NEW);

				// Counts rows instead of testing moveToNext, since moveToFirst already placed the
				// cursor on row 0. A COLUMN_NEW of exactly 1 maps to isNew true, and anything else
				// to false.
				for (int i = 0; i < cursor.getCount(); i++)
				{
					result.add(new CallEntry(cursor.getLong(idIndex), cursor
							.getString(numberIndex), cursor
							.getString(nameIndex), cursor.getLong(dateIndex),
							cursor.getInt(durationIndex), cursor
									.getInt(typeIndex), cursor
									.getInt(numTypeIndex), cursor
									.getInt(newIndex) == 1));
					cursor.moveToNext();
				}

				AppLog.debug(TAG, "loaded entries. returning result. length="
						+ cursor.getCount());
			}
			cursor.close();
		}
		else
		{
			AppLog
					.debug(TAG,
							"cursor = null or cursor is empty. returning null. cursor="
									+ cursor);
		}
		return result;
	}

	/**
	 * Works like getAllEntries filtered on one type. The type column is not read back; the
	 * argument goes into each CallEntry instead, so type 3 yields only missed rows, each built
	 * with type 3.
	 */
	public final List getEntriesByType(int type)
	{
		List result = null;
		String[] columns = new String[]
		{ COLUMN_ID, CallHistory.COLUMN_NUMBER, CallHistory.COLUMN_NAME,
				CallHistory.COLUMN_DATE, CallHistory.COLUMN_DURATION,
				CallHistory.COLUMN_NUMBER_TYPE, CallHistory.COLUMN_NEW };
		Cursor cursor = database.query(
				CallHistory.TABLE_NAME,
				columns,
				CallHistory.COLUMN_TYPE + " = '" + type + "'",
				null,
				null,
				null,
				CallHistory.COLUMN_DATE + " DESC");
		if (cursor != null)
		{
			result = new ArrayList(cursor.getCount());

			if (cursor.moveToFirst())
			{
				int idIndex = cursor.getColumnIndex(CallHistory.COLUMN_ID);
				int numberIndex = cursor
						.getColumnIndex(CallHistory.COLUMN_NUMBER);
				int nameIndex = cursor.getColumnIndex(CallHistory.COLUMN_NAME);
				int dateIndex = cursor.getColumnIndex(CallHistory.COLUMN_DATE);
				int durationIndex = cursor
						.getColumnIndex(CallHistory.COLUMN_DURATION);
				int numTypeIndex = cursor
						.getColumnIndex(CallHistory.COLUMN_NUMBER_TYPE);
				int newIndex = cursor.getColumnIndex(CallHistory.COLUMN_NEW);
				for (int i = 0; i < cursor.getCount(); i++)
				{
					result.add(new CallEntry(cursor.getLong(idIndex), cursor
							.getString(numberIndex), cursor
							.getString(nameIndex), cursor.getLong(dateIndex),
							cursor.getInt(durationIndex), type, cursor
									.getInt(numTypeIndex), cursor
									.getInt(newIndex) == 1));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Counts rows flagged new, of any call type, by taking the cursor's row count. The count is 0
	 * when there is no cursor.
	 */
	public final int getNewMissedCount()
	{
		AppLog.debug(TAG, "getNewMissedCallsCount");
		int result = 0;
		String[] columns = new String[]
		{ COLUMN_NEW };
		Cursor cursor = database.query(CallHistory.TABLE_NAME, columns,
				COLUMN_NEW + " = 1", null, null, null, null);
		if (cursor != null)
		{
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns the name on the newest row flagged new, or that row's number when the name is empty
	 * per CommonUtils.isEmpty. When there is no such row, the initial empty string is returned.
	 */
	public final String getLastMissedCallLabel()
	{
		AppLog.debug(TAG, "getLastMissedCall");
		String result = "";
		String[] columns =
		{ COLUMN_NAME, COLUMN_NUMBER };
		Cursor cursor = database.query(TABLE_NAME, columns,
				COLUMN_NEW + " = 1", null, null, null, COLUMN_DATE + " DESC");
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				result = cursor.getString(cursor
						.getColumnIndex(CallHistory.COLUMN_NAME));
				if (CommonUtils.isEmpty(result))
				{
					result = cursor.getString(cursor
							.getColumnIndex(CallHistory.COLUMN_NUMBER));
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Clears the flag only on missed rows that have it and returns how many rows changed; the
	 * loader treats a positive count as new missed calls having been present.
	 */
	public final int markMissedCallsRead()
	{
		AppLog.debug(TAG, "markMissedCallsRead");
		ContentValues updateFields = new ContentValues(1);
		updateFields.put(COLUMN_NEW, 0);
		return database.update(TABLE_NAME, updateFields,
				COLUMN_TYPE + " = " + TYPE_MISSED + " AND " + COLUMN_NEW
						+ " = 1", null);
	}

	/**
	 * Deletes every row and notifies observers, even when the table was already empty.
	 */
	public final void clearAll()
	{
		database.delete(CallHistory.TABLE_NAME, null, null);
		notifyObservers();
	}

	/**
	 * Closes the helper held by the static instance field, which is not necessarily this object's
	 * own.
	 */
	@Override
	protected final void finalize()
		throws Throwable
	{
		if (instance != null && instance.dbHelper != null)
		{
			instance.dbHelper.close();
		}
		super.finalize();
	}

}
