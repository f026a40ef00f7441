/*
 * Each query picks its table from the first path segment: raw_contacts, contacts or the joined
 * view_data, with a mimetype clause added for data/phones, data/emails and contacts/<id>/photo.
 * Insert and delete write straight to the table named by that segment. phone_lookup rows are
 * filtered in Java and copied into a MatrixCursor.
 */
package com.jalreto.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is another
 * program. It keeps contacts, raw contacts and their data rows in an SQLite database in memory and
 * serves what the client asks for: contacts, raw_contacts, data (also data/phones and
 * data/emails), phone_lookup/<number> and contacts/<id>/photo, with the platform's column names.
 * A raw contact inserted without a contact id gets a contact of its own, whose display name comes
 * from its structured name; deleting a raw contact deletes its data rows, and its contact with
 * the last of them. Inserts and deletes also come through applyBatch. Tests register it under the
 * authority and put in their own contacts.
 */
public class ContactsProvider extends ContentProvider {

	private static final String[] SCHEMA = {
		"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " in_visible_group INTEGER NOT NULL DEFAULT 1)",
		"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_type TEXT, account_name TEXT)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
				+ " mimetype TEXT NOT NULL, data1, data2, data3, data4, data5, data6, data7, data8, data9,"
				+ " data10, data11, data12, data13, data14, data15)",
		"CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL BEGIN"
				+ " INSERT INTO contacts (display_name) VALUES (NULL);"
				+ " UPDATE raw_contacts SET contact_id = last_insert_rowid() WHERE _id = new._id; END",
		"CREATE TRIGGER name_added AFTER INSERT ON data WHEN new.mimetype = '"
				+ "vnd.android.cursor.item/name' BEGIN UPDATE contacts SET display_name = ifnull(new.data1,"
				+ " trim(ifnull(new.data2 || ' ', '') || ifnull(new.data5 || ' ', '') || ifnull(new.data3, '')))"
				+ " WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = new.raw_contact_id); END",
		"CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts BEGIN"
				+ " DELETE FROM data WHERE raw_contact_id = old._id;"
				+ " DELETE FROM contacts WHERE _id = old.contact_id"
				+ " AND NOT EXISTS (SELECT 1 FROM raw_contacts WHERE contact_id = old.contact_id); END",
		"CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id, contacts.display_name FROM data"
				+ " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
				+ " JOIN contacts ON contacts._id = raw_contacts.contact_id",
		"CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data1"
				+ " FROM view_data WHERE mimetype = 'vnd.android.cursor.item/phone_v2'",
	};

	private SQLiteOpenHelper openHelper;

	@Override
	public boolean onCreate() {
		openHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// the database lives in memory only
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup")) {
			return lookup(path.get(1), projection, selection, selectionArgs, sortOrder);
		}
		String table = path.get(0).equals("raw_contacts") ? "raw_contacts" : "view_data";
		String mimetype = null;
		if (path.size() == 3) { // contacts/<id>/photo
			mimetype = Photo.CONTENT_ITEM_TYPE;
			selection = Data.CONTACT_ID + " = ?";
			selectionArgs = new String[] { path.get(1) };
		} else if (path.size() == 2) { // data/phones, data/emails
			mimetype = path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
		} else if (path.get(0).equals("contacts")) {
			table = "contacts";
		}
		if (mimetype != null) {
			selection = Data.MIMETYPE + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = mimetype;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			selectionArgs = args;
		}
		return openHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * The phone rows whose number is the given one, as the platform compares them: the same
	 * digits, or the same last seven digits.
	 */
	private Cursor lookup(String number, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String digits = number.replaceAll("[^0-9]", "");
		Cursor rows = openHelper.getReadableDatabase().query("phone_lookup", null, selection, selectionArgs, null, null, sortOrder);
		MatrixCursor result = new MatrixCursor(projection == null ? rows.getColumnNames() : projection);
		while (rows.moveToNext()) {
			String rowDigits = rows.getString(rows.getColumnIndex("number")).replaceAll("[^0-9]", "");
			if (rowDigits.equals(digits) || (digits.length() >= 7 && rowDigits.endsWith(digits.substring(digits.length() - 7)))) {
				Object[] row = new Object[result.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getString(rows.getColumnIndex(result.getColumnName(i)));
				}
				result.addRow(row);
			}
		}
		rows.close();
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The first path segment is taken as the table, so an insert into contacts adds a row
		// here, while the platform's provider refuses it and makes contacts itself.
		long id = openHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), "_id", values);
		return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, unlike the platform's provider, which updates contacts, raw
		// contacts and data rows.
		throw new UnsupportedOperationException("the client updates no contact");
	}

	@Override
	public String getType(Uri uri) {
		// This always returns null, while the platform's provider returns a MIME type for each of
		// its URIs.
		return null;
	}
}
