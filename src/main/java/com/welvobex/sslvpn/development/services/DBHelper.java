/*
 * Defines the app's SQLite file, its table and column names, and the schema that SQLiteOpenHelper
 * builds from them. A new file gets every table from createTable via onCreate; when the file's
 * stored version is lower than DB_VERSION, onUpgrade drops all eight tables and rebuilds them, so
 * every stored row is lost on each version bump. Subclasses such as CertsDB use the public column
 * constants and the helper's getReadableDatabase and getWritableDatabase, pass handles to closeDB,
 * which keeps them open, and rely on exitCloseDB to close the shared connection.
 */
package com.welvobex.sslvpn.development.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.secure.PLog;

public class DBHelper extends SQLiteOpenHelper {

	private static final String LOG_TABLE_NAME = "rdpLog";
	private static final String LOG_ID = "_id";
	private static final String LOG_AUTHER_ID = "auther_id";
	private static final String LOG_VPN_IP = "vpn_ip";
	private static final String LOG_VPN_PORT = "vpn_port";
	private static final String LOG_USER_NAME = "user_name";
	private static final String LOG_Time = "time";
	private static final String LOG_RESULT = "result";
	private static final String LOG_INFO = "info";

	// RDP用户表
	private static final String RDPUSER_TABLE_NAME = "rdpUser";
	private static final String RDPUSERID = "_id";
	private static final String RDPUSER_ID = "user_id";
	private static final String RDPUSER_NAME = "user_name";
	private static final String RDPUSER_SERVICE_RDP_ID = "serviceRDP_id";
	private static final String RDPUSER_PASSWORD = "rdp_password";
	private static final String RDPUSER = "rdp_user";

	private static final String CERT_TABLE_NAME = "userCert";
	private static final String CERT_ID = "_id";
	private static final String CERT_NAME = "certName";
	private static final String CERT_IP = "ip";
	private static final String CERT_PORT = "port";
	private static final String CERT_TIME = "certTime";
	private static final String CERT_DOWN = "certDown";
	private static final String CERT_LICENSE = "certLicense";

	private static final String RECENTLY_TABLE_NAME = "recentlyApp";
	private static final String RECENTLY_ID = "_id";
	private static final String RECENTLY_NAME = "name";
	private static final String RECENTLY_SRV_NAME = "servername";
	private static final String RECENTLY_SRV_IP = "serverip";
	private static final String RECENTLY_USER = "user";
	private static final String RECENTLY_TIME = "recently_time";
	private static final String RECENTLY_SRV_TYPE = "servicetype";
	private static final String RECENTLY_ACT_TYPE = "account_type";
	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "sslvpn.db";
	/**
	 * 数据库版本号 版本升级时需要修改
	 */
	public static final int DB_VERSION = 16;

	public static final String SETTING_TABLE_NAME = "setting";
	public static final String SETTING_ID = "_id";
	public static final String SETTING_PARAM_CODE = "prarmcode";
	public static final String SETTING_PARAM_VALUE = "paramvalue";

	public static final String LOGIN_ID = "_id";
	public static final String LOGIN_TYPE = "type";
	// 站点
	public static final String LOGIN_HOST = "host";
	public static final String LOGIN_ADD_TIME = "add_time";

	public static final String LOGIN_PORT = "port";

	// 保存站点
	public static final String LOGIN_ISSAVEGATWAY = "is_save_gatway";

	// 服务名
	public static final String LOGIN_SERVERNAME = "servername";

	public static final String LOGIN_ISAUTOCONNECT = "is_auto_connect";

	public static final String LOGIN_CERTSTYPE = "certs_type";

	/**
	 * 证书介质
	 */
	public static final String LOGIN_CERTFILENAME = "cert_filename";
	// 证书密码标志
	public static final String LOGIN_ISCERTUSEPWD = "is_cert_use_pwd";

	public static final String LOGIN_USERNAME = "username";
	public static final String LOGIN_USERPWD = "userpwd";

	public static final String LOGIN_VPNADDRMASK = "vpnaddr_mask";

	public static final String LOGIN_ISSAVEPWD = "is_save_pwd";

	// 自动登录
	public static final String LOGIN_ISAUTOLOGIN = "is_auto_login";

	public static final String LOGIN_TABLE_NAME = "loginInfo";

	public static final String CERTS_TABLE_NAME = "certs";
	public static final String CERTS_ID = "_id";
	public static final String CERTS_FILE_NAME = "filename";
	public static final String CERTS_PASSWORD = "password";

	/**
	 * The version passed here is compared with the one stored in the file: an equal version opens
	 * as is, a lower one runs onUpgrade, and a higher one goes to SQLiteOpenHelper's default
	 * onDowngrade, which throws.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The first five CREATE statements share one try block, so if one fails, the ones after it in
	 * the block are skipped and only a log line remains. The last three run outside it, so their
	 * failure propagates out of onCreate or onUpgrade and opening the database fails.
	 */
	private void createTable(SQLiteDatabase db) {

		try{
			// Both file name and password are NOT NULL, so every CertsDB insert or update must
			// supply both.
			db.execSQL("CREATE TABLE " + CERTS_TABLE_NAME + "(" + CERTS_ID + " INTEGER PRIMARY KEY, "
					+ CERTS_FILE_NAME + "  TEXT  NOT NULL, " + CERTS_PASSWORD + " TEXT  NOT NULL" + ");");
			db.execSQL(
					"CREATE TABLE " + SETTING_TABLE_NAME + "(" + SETTING_ID + " INTEGER PRIMARY KEY, " + SETTING_PARAM_CODE
							+ "  TEXT  NOT NULL, " + SETTING_PARAM_VALUE + " TEXT  NOT NULL" + ");");
			// Only type and host are NOT NULL here; every other login column may be left null.
			db.execSQL("CREATE TABLE " + LOGIN_TABLE_NAME + "(" 
					+ LOGIN_ID + " INTEGER PRIMARY KEY, " 
					+ LOGIN_TYPE + "  INTEGER  NOT NULL, "
					+ LOGIN_HOST + "  TEXT  NOT NULL, " 
					+ LOGIN_PORT + " INTEGER, " 
					+ LOGIN_ISSAVEGATWAY	+ " INTEGER, " 
					+ LOGIN_ISAUTOCONNECT + " INTEGER, "
					+ LOGIN_CERTSTYPE + " INTEGER," 
					+ LOGIN_USERNAME + " TEXT, " 
					+ LOGIN_USERPWD + " TEXT,"
					+ LOGIN_ISAUTOLOGIN+ " INTEGER, "
					+ LOGIN_ISSAVEPWD + " INTEGER," 
					+ LOGIN_CERTFILENAME + " TEXT , "
					+ LOGIN_ISCERTUSEPWD + " INTEGER," 
					+ LOGIN_SERVERNAME + " TEXT, "
					+ LOGIN_VPNADDRMASK + " INTEGER, " 
					+ LOGIN_ADD_TIME + " datetime );");

			// AUTOINCREMENT here, unlike the plain INTEGER PRIMARY KEY of certs, setting and
			// loginInfo, means SQLite does not reuse the ids of deleted log rows.
			db.execSQL(
					"create table " + LOG_TABLE_NAME + "(" + LOG_ID + " integer primary key autoincrement, " + LOG_AUTHER_ID
							+ " integer default 0, " + LOG_VPN_IP + " text, " + LOG_VPN_PORT + " integer default 0, "
							+ LOG_USER_NAME + " text, " + LOG_Time + " datetime, " + LOG_RESULT + " text, " + LOG_INFO
							+ " text);");
			db.execSQL("CREATE TABLE " + RDPUSER_TABLE_NAME + "(" + RDPUSERID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ RDPUSER_ID + " INTEGER NOT NULL, " + RDPUSER_NAME + " TEXT NOT NULL, " + RDPUSER_SERVICE_RDP_ID
					+ " INTEGER NOT NULL, " + RDPUSER + " TEXT NOT NULL, " + RDPUSER_PASSWORD + " TEXT NOT NULL" + ");");
		}catch(Exception e){
			PLog.d("DBlog create DB TABLE:"+e.toString());
			e.printStackTrace();
		}

		db.execSQL("create table " + CERT_TABLE_NAME + "(" + CERT_ID + " integer primary key autoincrement, " + CERT_NAME
				+ " text, " + CERT_IP + " text, " + CERT_PORT + " text, " + CERT_TIME + " datetime, " + CERT_DOWN + " text, "
				+ CERT_LICENSE + " text);");

		db.execSQL("create table " + RECENTLY_TABLE_NAME + "(" + RECENTLY_ID + " integer primary key autoincrement, "
				+ RECENTLY_NAME + " text, " + RECENTLY_SRV_NAME + " text, " + RECENTLY_SRV_IP + " text, " + RECENTLY_TABLE_NAME
				+ " text, " + RECENTLY_USER + " text, " + RECENTLY_SRV_TYPE + " integer default 0, " + RECENTLY_ACT_TYPE
				+ " integer default 0, " + RECENTLY_TIME + " datetime );");

		// issafe defaults to 1 when an insert leaves it out.
		db.execSQL("create table av_result(id INTEGER PRIMARY KEY autoincrement, stime integer, issafe integer default 1);");

		PLog.d("DBlog DBHelper createTable finish!");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		PLog.d("DBlog Create DB:" + DB_NAME);
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PLog.d("DBlog Upgrade DB:" + DB_NAME+" oldVersion="+oldVersion+" newVersion="+newVersion);
		// IF EXISTS lets a table missing from an older schema be skipped without error; an
		// exception in one drop skips the drops after it, and createTable may then meet tables
		// that still exist.
		try{
			db.execSQL("DROP TABLE IF EXISTS " + CERTS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + SETTING_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + RDPUSER_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CERT_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + RECENTLY_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS av_result");
		}catch(Exception e){
			PLog.d("DBlog deleta DB TABLE:"+e.toString());
			e.printStackTrace();
		}
		// Runs even when a drop failed, so the rebuild is always attempted.
		createTable(db);
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 */
	public boolean isTableExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) from sqlite_master where type ='table' and name = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Builds a new helper over the same sslvpn.db file on each call, so no instance is needed;
	 * opening it may itself create or upgrade the database.
	 */
	public static boolean isTablesExist(Context context, String tableNames) {
		DBHelper db = new DBHelper(context);
		return db.isTableExist(tableNames);
	}

	/**
	 * getWritableDatabase opens the database if it is not open, so this call may create or upgrade
	 * the file before closing it; after the close, the next get*Database call opens a new
	 * connection.
	 */
	public void exitCloseDB() {
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			PLog.i("closeDB close DB.");
			db.close();
		}
	}

	// 不关闭数据库，由exitCloseDB统一关闭
	public void closeDB(SQLiteDatabase db) {
		if (db != null) {
			// isOpen only reads the state, and its result is discarded, so the handle stays open
			// and later getReadableDatabase or getWritableDatabase calls return the same
			// connection.
			db.isOpen();
		}
	}

	/**
	 * Does nothing for null or an already closed cursor, so callers can pass a query result
	 * without checking it first.
	 */
	public void closeCursor(Cursor cur) {
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}
}
