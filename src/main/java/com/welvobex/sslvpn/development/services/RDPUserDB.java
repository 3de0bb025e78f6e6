/*
 * Keeps RDP account credentials per user and RDP service in an SQLite table, with the password
 * encoded by VpnTools.encode on insert and decoded by VpnTools.decode on query. Each method opens
 * its own database handle and closes it before returning, and these methods take no lock.
 */
package com.welvobex.sslvpn.development.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvobex.secmobi.service.VpnTools;
import com.welvobex.sslvpn.development.model.DBRDPUser;

public class RDPUserDB extends DBHelper {
	
	private static final String TABLE_NAME = "rdpUser";
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String SERVICE_RDP_ID = "serviceRDP_id";
	private static final String RDP_USER = "rdp_user";
	private static final String RDP_PASSWORD = "rdp_password";


	public RDPUserDB(Context context) {
		super(context);
	}
	
	

	/**
	 * Adds a new row on every call; nothing here checks for an existing row with the same user and
	 * service.
	 */
	public void insert(DBRDPUser dbrdpUser) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();//开始事务
		String encode_password = VpnTools.encode(dbrdpUser.getRdp_password());

		ContentValues cv = new ContentValues();
		cv.put(USER_ID, dbrdpUser.getUser_id());
		cv.put(USER_NAME, dbrdpUser.getUser_name());
		cv.put(SERVICE_RDP_ID, dbrdpUser.getServiceRDP_id());
		cv.put(RDP_USER, dbrdpUser.getRdp_user());
		cv.put(RDP_PASSWORD, encode_password);



		db.insertOrThrow(TABLE_NAME, null, cv);
		db.setTransactionSuccessful();//设置事务成功的标志 true
		db.endTransaction();//结束事务
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public DBRDPUser query(int user_id, String user_name, int serviceRDP_id) {
		DBRDPUser dbrdpUser = null;
		// user_id and serviceRDP_id are quoted into the SQL text while user_name is bound; 5, bob
		// and 7 give user_id='5' and user_name=? and serviceRDP_id='7'.
		String sql = "select " + RDP_USER + "," + RDP_PASSWORD + " from " + TABLE_NAME + " where " + USER_ID + "='" + user_id + "'"
				+ " and " + USER_NAME + "=?"
				+ " and " + SERVICE_RDP_ID + "=" + "'" + serviceRDP_id + "'";

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_name)});

			if (cursor.getCount() <= 0) {
				cursor.close();
				if (db != null && db.isOpen()) {
					db.close();
				}
				return null;
			}
			dbrdpUser = new DBRDPUser();
			cursor.moveToFirst();
			// With several matching rows each pass overwrites the fields, so the last row's values
			// are returned.
			while (!cursor.isAfterLast()) {
				dbrdpUser.setRdp_user(cursor.getString(cursor
						.getColumnIndex(RDP_USER)));
				dbrdpUser.setRdp_password(VpnTools.decode(cursor.getString(cursor
						.getColumnIndex(RDP_PASSWORD))));
				cursor.moveToNext();
			}
			cursor.close();

			if (db != null && db.isOpen()) {
				db.close();
			}

		} catch (Exception e) {
			// On an exception the stack trace is printed and whatever object was built so far,
			// possibly null, is returned.
			e.printStackTrace();
		}

		return dbrdpUser;
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// The always-true 1=1 clause removes every row.
		db.delete(TABLE_NAME, "1=1", null);
		if (db != null) {
			db.close();
		}
	}

}
