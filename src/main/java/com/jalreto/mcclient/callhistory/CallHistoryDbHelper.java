/*
 * Creates and versions the SQLite file behind CallHistory. SQLiteOpenHelper opens the named
 * database and calls onCreate once to build the call log table from CREATE_TABLE_SQL, or calls
 * onUpgrade when DATABASE_VERSION is higher than the file's version. The column names come from
 * CallHistory's constants, so renaming one there changes the schema here.
 */
package com.jalreto.mcclient.callhistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreto.mcclient.service.AppLog;

public final class CallHistoryDbHelper extends SQLiteOpenHelper
{

	private static final String	TAG					= "CallHistoryDbHelper";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file is opened.
	 */
	private static final int	DATABASE_VERSION	= 1;

	private static final String	DATABASE_NAME		= "client_call_log";

	/**
	 * _id is autoincrement, so SQLite never reuses an id after a delete; only the number column is
	 * declared not null.
	 */
	private static final String	CREATE_TABLE_SQL	= "CREATE TABLE "
															+ CallHistory.TABLE_NAME
															+ " ("
															+ CallHistory.COLUMN_ID
															+ " integer primary key autoincrement, "
															+ CallHistory.COLUMN_NUMBER
															+ " text not null, "
															+ CallHistory.COLUMN_NAME
															+ " text, "
															+ CallHistory.COLUMN_DATE
															+ " integer, "
															+ CallHistory.COLUMN_DURATION
															+ " integer, "
															+ CallHistory.COLUMN_TYPE
															+ " integer, "
															+ CallHistory.COLUMN_NUMBER_TYPE
															+ " integer, "
															+ CallHistory.COLUMN_NEW
															+ " integer, "
															+ CallHistory.COLUMN_CONTACT_ID + " integer);";

	public CallHistoryDbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion)
	{
		AppLog
				.warn(TAG, "Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS recent_messages");
		onCreate(db);
	}
}
