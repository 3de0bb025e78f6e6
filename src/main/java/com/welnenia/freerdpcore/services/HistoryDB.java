/*
 * Creates and opens the SQLite file with the quick-connect history, one row per entered item with
 * its timestamp.
 */
package com.welnenia.freerdpcore.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The quick-connect history database (history.db).
 */
public class HistoryDB extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	public static final String QUICK_CONNECT_TABLE_NAME = "quick_connect_history";

	public HistoryDB(Context context) {
		super(context, "history.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because item is the primary key, the same item cannot occupy two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + QUICK_CONNECT_TABLE_NAME
				+ " (item TEXT PRIMARY KEY, timestamp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION discards the whole history and recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + QUICK_CONNECT_TABLE_NAME);
		onCreate(db);
	}
}
