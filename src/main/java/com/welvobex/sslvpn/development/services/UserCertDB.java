/*
 * Keeps user certificate records per VPN gateway, read by ip and port and changed by license.
 * insert adds one row, query returns one gateway's rows newest first, and deleteRecord and
 * updateRecord act on every row carrying a given license, the latter rewriting only the download
 * flag. Each method opens and closes its own database handle.
 */
package com.welvobex.sslvpn.development.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvobex.sslvpn.development.model.DBUserCert;
import com.secure.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户证书数据库
 * 
 */
public class UserCertDB extends DBHelper {
	private static final String CERT_TABLE_NAME = "userCert"; // 数据库表名称
	/**
	 * The standard _id column; query sorts on it so the most recently inserted rows come first.
	 */
	private static final String CERT_ID = BaseColumns._ID; // id
	private static final String CERT_NAME = "certName"; // 证书名
	private static final String CERT_TIME = "certTime"; // 证书更新时间
	private static final String CERT_LICENSE = "certLicense";// 证书license
	private static final String CERT_DOWN="certDown";//是否下载了该证书，0表示未下载，1表示下载
	private static final String CERT_IP="ip";
	private static final String CERT_PORT="port";

	/**
	 * 构造函数
	 */
	public UserCertDB(Context context) {
		super(context);
	}

	public void insert(DBUserCert rec) {
		SQLiteDatabase db =null;
		try{
			db = this.getWritableDatabase();
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(CERT_NAME, rec.getCertName());
			cv.put(CERT_TIME, rec.getCertTime());
			cv.put(CERT_LICENSE, rec.getCertLicense());
			cv.put(CERT_DOWN,rec.getCertDown());
			cv.put(CERT_IP,rec.getCertIp());
			cv.put(CERT_PORT,rec.getCertPort());
			db.insertOrThrow(CERT_TABLE_NAME, null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e){
			// Failures are logged and not rethrown, so a caller can't tell whether the row was
			// stored; the finally block closes the handle either way.
			PLog.e("UserCertDBLog UserCertDB error:"+e.toString());
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}

	/**
	 * 根据vpn的ip与端口查询对应的记录
	 * @param ip
	 * @param port
	 * @return
	 */
	public List<DBUserCert> query(String ip,String port) {
		SQLiteDatabase db = this.getReadableDatabase();
		String critiria=CERT_IP+"=? AND "+CERT_PORT+"=?";
		// Values are bound as arguments, and String.valueOf turns a null ip or port into the text
		// null.
		String[] critiriaArgs = { String.valueOf(ip), String.valueOf(port) };
		Cursor cursor = db.query(CERT_TABLE_NAME, null,critiria, critiriaArgs, null, null,
				CERT_ID+" DESC");
		// No match returns null, not an empty list, so callers must check for null.
		if (cursor.getCount() <= 0) {
			cursor.close();
			if (db != null && db.isOpen())
				db.close();
			return null;
		}
		List<DBUserCert> certs = new ArrayList<DBUserCert>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBUserCert person = new DBUserCert();
			person.setId(cursor.getInt(cursor.getColumnIndex(CERT_ID)));
			person.setCertName(cursor.getString(cursor.getColumnIndex(CERT_NAME)));
			person.setCertTime(cursor.getString(cursor.getColumnIndex(CERT_TIME)));
			person.setCertDown(cursor.getString(cursor.getColumnIndex(CERT_DOWN)));
			person.setCertLicense(cursor.getString(cursor.getColumnIndex(CERT_LICENSE)));
			person.setCertIp(cursor.getString(cursor.getColumnIndex(CERT_IP)));
			person.setCertPort(cursor.getString(cursor.getColumnIndex(CERT_PORT)));
			certs.add(person);
			cursor.moveToNext();
		}
		cursor.close();
		if (db != null && db.isOpen())
			db.close();
		return certs;
	}
	
	/**
	 * 根据license删除记录
	 */
	public int deleteRecord(String license) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = CERT_LICENSE + " = ?";
		String[] whereValue = { license };
		// Removes every row with this license and returns how many, e.g. 0 when none match.
		int res = db.delete(CERT_TABLE_NAME, where, whereValue);
		PLog.d("UserCertDBLog delete certTable license:" + license + " res=" + res);
		if (db != null)
			db.close();
		return res;
	}
	
	/**
	 * 由license更新记录是否下载了该证书
	 */
	public void updateRecord(String license,String status) {
		PLog.d("UserCertDBLog userCertDB: update Record,license=" + license + " status"
				+ status);
		SQLiteDatabase db = this.getWritableDatabase();
		String where = CERT_LICENSE + " = ?";
		String[] whereValue = { license };
		ContentValues cv = new ContentValues();
		cv.put(CERT_DOWN, status);
		// Changes the download flag on every row with this license; the count of changed rows is
		// not returned.
		db.update(CERT_TABLE_NAME, cv,where, whereValue);
		if (db != null)
			db.close();
	}
	
}
