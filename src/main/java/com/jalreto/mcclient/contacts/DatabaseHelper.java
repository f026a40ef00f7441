/*
 * Wraps one SQLiteOpenHelper for the favourites file; the schema is
 * FavoritesDbHandler.CREATE_TABLE_SQL, run only when the file is first created.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's own database of contact data, which holds the favourites table. One helper is
 * shared until close().
 */
public class DatabaseHelper {

    private static final String DATABASE_NAME = "favorites.db";
    /**
     * Raising this runs onUpgrade on existing files, which leaves their table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private final SQLiteOpenHelper openHelper;

    private DatabaseHelper(Context context) {
        // Opening is lazy: the file is created, and onCreate run, only at the first
        // getWritableDatabase.
        openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(FavoritesDbHandler.CREATE_TABLE_SQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // there is only the first version
            }
        };
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * closes the database; the next getInstance opens it anew
     */
    public static synchronized void close() {
        if (instance != null) {
            // Closing the helper also closes any database object it handed out, so references to
            // it must not be used afterwards.
            instance.openHelper.close();
            instance = null;
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        // Throws SQLiteException when the database cannot be opened for writing.
        return openHelper.getWritableDatabase();
    }
}
