/*
 * Keeps a mapping from SIM card ids to phone numbers in a private SQLite database, in table
 * SimCardInfo with two text columns. The constructor creates the table if needed. findPhoneNumber
 * and storeSimCard each open the database, scan every row comparing ids case-insensitively, and
 * close it again in a finally block. Errors are logged and not thrown, so a failed lookup returns
 * null and a failed store returns normally.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalreto.mcclient.service.AppLog;

public final class SimCardDatabase {

	private final String databaseName = "myUserDataBase";
	private final String tableName = "SimCardInfo";
	private final String logTag = "DataBaseWork";
	Context context = null;

	public SimCardDatabase(Context context)
	{
		this.context = context;
		SQLiteDatabase myDataBase = null;
	    try {
			myDataBase = this.context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
			// IF NOT EXISTS keeps rows stored by earlier instances when a new one is constructed.
			myDataBase.execSQL("CREATE TABLE IF NOT EXISTS "+ tableName + " (SimID VARCHAR, PhoneNumber VARCHAR);");
	    } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            if (myDataBase != null) {
            	myDataBase.close();
            }
        }
	}

	public final String findPhoneNumber(String simCardID)
	{
		String phoneNumber = null;
		AppLog.log(logTag, "search number for id " + simCardID);
		SQLiteDatabase myDataBase = null;
		try {
			myDataBase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

			// All rows are read and matched in Java with equalsIgnoreCase, instead of filtering
			// with a WHERE clause.
			Cursor c = myDataBase.rawQuery("SELECT * FROM " + tableName,null);
			int idColumn = c.getColumnIndex ("SimID");
			int numColumn = c.getColumnIndex ("PhoneNumber");

			AppLog.log(logTag, "c==null? " + c.moveToFirst() + " ColumnID: " + idColumn + " ColumnNUM: " + numColumn);

			if (c.moveToFirst()) {
			      do {
			        String currentSimID = c.getString (idColumn);
			        AppLog.log(logTag, "simID in database: " + currentSimID);
			        AppLog.log(logTag, "corresponding sim number: " + c.getString(numColumn));
			        // There is no break, so when several rows match, the number from the last one
			        // read is returned. An empty table leaves the result null.
			        if (simCardID.equalsIgnoreCase(currentSimID))
			        {
			        	phoneNumber = c.getString(numColumn);  
			        }
			      } while (c.moveToNext());
			} 
			c.close();
		}
	    catch (Exception e) 
	    {
            AppLog.logException(e);
        }
		finally {
	    	if (myDataBase != null) myDataBase.close();
        }
		AppLog.log(logTag, "searching result: " + phoneNumber);
		return phoneNumber;
	}
	
	public final void storeSimCard(String simCardID, String phoneNumber)
	{
		SQLiteDatabase myDataBase = null;
		try {
			myDataBase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
			
			Cursor c = myDataBase.rawQuery("SELECT * FROM " + tableName,null);
			int idColumn = c.getColumnIndex ("SimID");
			int numColumn = c.getColumnIndex ("PhoneNumber");

			AppLog.log(logTag, "c==null? " + c.moveToFirst() + " ColumnID: " + idColumn + " ColumnNUM: " + numColumn);

			if (c.moveToFirst()) {
	
			      do {
			        String currentSimID = c.getString (idColumn);
			        AppLog.log(logTag, "simID in database: " + currentSimID);
			        AppLog.log(logTag, "corresponding sim number: " + c.getString(numColumn));
			        if (simCardID.equalsIgnoreCase(currentSimID))
			        {
			        	AppLog.log(logTag, "delete simID in database: " + currentSimID);
			        	// The row is deleted by its exact stored id. For example, with "ABC12"
			        	// stored, storeSimCard("abc12", "555") deletes the "ABC12" row here and
			        	// then inserts "abc12" with "555".
			        	myDataBase.execSQL("DELETE FROM " + tableName + " WHERE SimID = ?", new Object[] {currentSimID});
			        }
			        
			      } while (c.moveToNext());
			}
			c.close();
			// String.valueOf turns a null argument into the text "null", so a null id or number is
			// stored as that text.
			myDataBase.execSQL("INSERT INTO " + tableName + " (SimID, PhoneNumber) VALUES (?, ?);",
					new Object[] {String.valueOf(simCardID), String.valueOf(phoneNumber)});
			
		}catch (Exception e) 
	    {
            AppLog.logException(e);
        }finally {
            if (myDataBase != null) myDataBase.close();
        }
	}
}
