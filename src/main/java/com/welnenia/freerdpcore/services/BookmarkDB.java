/*
 * Creates and opens the SQLite file holding the manual RDP bookmarks, one row per target with an
 * auto-numbered id.
 */
package com.welnenia.freerdpcore.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The RDP bookmarks database (bookmarks.db).
 */
public class BookmarkDB extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	public static final String DB_TABLE_BOOKMARK = "tbl_manual_bookmarks";

	public BookmarkDB(Context context) {
		super(context, "bookmarks.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onCreate run again from onUpgrade without failing if the drop did not
		// happen.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_BOOKMARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "label TEXT, hostname TEXT, port INTEGER, username TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every saved bookmark and rebuilds an empty table; it runs only once
		// DB_VERSION is raised above an existing file's version.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_BOOKMARK);
		onCreate(db);
	}
}
