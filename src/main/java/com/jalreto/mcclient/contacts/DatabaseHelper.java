package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

	public static void close() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public static DatabaseHelper getInstance(Context context) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public SQLiteDatabase getWritableDatabase() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}
}
