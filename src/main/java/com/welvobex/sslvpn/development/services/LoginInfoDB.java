/*
 * Stores saved VPN login records in one SQLite table through a lazily created singleton, encoding
 * username and password with VpnTools.encode on each write and decoding them with VpnTools.decode
 * after each read that returns records. Writers and most readers lock on the shared instance, open
 * a database, run one statement inside a transaction, mark it successful, end it and close the
 * database. Record reads go through queryLoginInfos, whose fixed column list lets
 * getLoginInfoFromCursor map a row, and the finders take the last row of an add_time or host
 * ordering as their result. A vendor flag from GlobalApp changes host matching and overrides some
 * flags on returned records.
 */
package com.welvobex.sslvpn.development.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.service.VpnTools;
import com.welvobex.sslvpn.development.model.LoginInfo;

import java.util.ArrayList;

/**
 * 存储保存的登录信息
 */
public class LoginInfoDB extends DBHelper {
	/**
	 * Single shared instance, and also the monitor that the synchronized blocks in this class lock
	 * on, so it must be set through getInstance before any of those methods run.
	 */
	private static LoginInfoDB mInstance;

	/**
	 * Builds the instance on the first call and returns the same object afterwards, ignoring later
	 * context arguments; the method is synchronized so two threads cannot both create one.
	 */
	public synchronized static LoginInfoDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LoginInfoDB(context);
		}
		return mInstance;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private LoginInfoDB(Context context) {
		super(context);
	}

	// 保存新登录信息
	public boolean insert(LoginInfo info) {
		boolean _return = false;
		// Credentials are stored encoded and the finders decode them again, so encoding here and
		// decoding there must stay paired.
		String encode_username = VpnTools.encode(info.getUsername());
		String encode_userpwd = VpnTools.encode(info.getUserpwd());
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_TYPE, info.getType());
		cv.put(LOGIN_HOST, info.getHost());
		cv.put(LOGIN_PORT, info.getPort());
		cv.put(LOGIN_ISSAVEGATWAY, info.get_save_gatway());
		cv.put(LOGIN_ISAUTOCONNECT, info.get_auto_connect());
		cv.put(LOGIN_CERTSTYPE, info.getCerts_type());
		cv.put(LOGIN_USERNAME, encode_username);
		cv.put(LOGIN_USERPWD, encode_userpwd);
		cv.put(LOGIN_ISAUTOLOGIN, info.get_auto_login());
		cv.put(LOGIN_ISSAVEPWD, info.get_save_pwd());
		cv.put(LOGIN_CERTFILENAME, info.getCert_filename());
		cv.put(LOGIN_ISCERTUSEPWD, info.getIs_cert_use_pwd());
		cv.put(LOGIN_SERVERNAME, info.getServername());
		cv.put(LOGIN_ADD_TIME, info.getAdd_time());
		cv.put(LOGIN_VPNADDRMASK, info.getVpnaddrMask());

		// The log line carries the encoded username rather than the plain value.
		log.d("LoginInfoDB-->insert: host:" + info.getHost() +
				" port:" + info.getPort() +
				" servername:" + info.getServername() +
				" type:" + info.getType() +
				" name:" + encode_username +
				" certType:" +  info.getCert_filename());

		// Holding the shared lock keeps other synchronized blocks of this instance from opening or
		// closing the database while this statement runs.
		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务
			// Success means the returned row id is not -1.
			if (db.insertOrThrow(LOGIN_TABLE_NAME, null, cv) != -1) {
				_return = true;
			}
			// Marking the transaction successful before endTransaction is what commits the insert;
			// without it the end call rolls the change back.
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		return _return;
	}

	// 更新已保存的登录信息
	public boolean update(LoginInfo info) {
		boolean _return = false;
		String encode_username = VpnTools.encode(info.getUsername());
		String encode_userpwd = VpnTools.encode(info.getUserpwd());
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_TYPE, info.getType());
		cv.put(LOGIN_HOST, info.getHost());
		cv.put(LOGIN_PORT, info.getPort());
		cv.put(LOGIN_ISSAVEGATWAY, info.get_save_gatway());
		cv.put(LOGIN_CERTSTYPE, info.getCerts_type());
		cv.put(LOGIN_USERNAME, encode_username);
		cv.put(LOGIN_USERPWD, encode_userpwd);
		cv.put(LOGIN_ISAUTOLOGIN, info.get_auto_login());
		cv.put(LOGIN_ISSAVEPWD, info.get_save_pwd());
		cv.put(LOGIN_CERTFILENAME, info.getCert_filename());
		cv.put(LOGIN_ISCERTUSEPWD, info.getIs_cert_use_pwd());
		cv.put(LOGIN_SERVERNAME, info.getServername());
		cv.put(LOGIN_ADD_TIME, info.getAdd_time());

		// Rows are identified by type, host, port, servername and certs_type; is_auto_connect and
		// vpnaddr_mask are not written here, so they keep their stored values.
		String[] stringArgs =
			{String.valueOf(info.getType()),info.getHost(),
				String.valueOf(info.getPort()),info.getServername(),String.valueOf(info.getCerts_type())};

		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务
			// Only exactly one matched row counts as success; zero rows returns false, and so do
			// several duplicate rows, although the duplicates are still updated.
			if (db.update(LOGIN_TABLE_NAME, cv, 
					" type = ? and host = ? and port = ? and servername = ? and certs_type = ?", stringArgs) == 1) {
				_return = true;
			}
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		return _return;

	}

	/**
	 * Updates only the gateway-saving, auto-connect and password-saving flags plus add_time of the
	 * row matched by type, host, port and vpnaddr_mask, leaving credentials untouched. Returns
	 * true only when exactly one row changed; the count is logged either way.
	 */
	public boolean updateConn(LoginInfo info) {
		boolean _return = false;
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_ISSAVEGATWAY, info.get_save_gatway());
		cv.put(LOGIN_ISAUTOCONNECT, info.get_auto_connect());
		cv.put(LOGIN_ISSAVEPWD, info.get_save_pwd());
		cv.put(LOGIN_ADD_TIME, info.getAdd_time());

		String[] stringArgs =
			{String.valueOf(info.getType()),info.getHost(),
				String.valueOf(info.getPort()),String.valueOf(info.getVpnaddrMask())};

		int affected = 0;
		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务

			affected = db.update(LOGIN_TABLE_NAME, cv,
					" type = ? and host = ? and port = ? and vpnaddr_mask = ?", stringArgs);
			if (affected == 1) {
				_return = true;
			}
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		log.i("updateConn affected is " + affected);
		return _return;
	}


	/**
	 * Removes every saved login and returns the number of rows deleted.
	 */
	public int deleteAll() {
		int res;
		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务

			res = db.delete(LOGIN_TABLE_NAME, null, null);

			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		return res;
	}
	
	/**
	 * Keeps only rows whose host equals the argument and deletes all others; with stored hosts a,
	 * b, b and argument b, one row is deleted and 1 is returned.
	 */
	public int deleteAll(String host) {
		int res;
		String whereClause = "host != ? " ;
		// String.valueOf turns a null host into the text "null", so a null argument is compared
		// against that literal text rather than SQL NULL.
		String[] whereArgs = { String.valueOf(host) };

		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务

			res = db.delete(LOGIN_TABLE_NAME, whereClause, whereArgs);
			
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		log.d("delete All Except one whereClause:" + whereClause + ", delete rows " + res);
		return res;
	}

	/**
	 * Deletes every row with this host, whatever its port, type or servername, and returns the
	 * count.
	 */
	public int delete(String host) {
		int res;
		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务

			res= db.delete(LOGIN_TABLE_NAME, "host=?", new String[]{String.valueOf(host)});

			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		return res;
	}

	/**
	 * Port is written into the SQL text while host and add_time are bound; for port 443 the clause
	 * reads host=? and port=443 and add_time=?.
	 */
	public int delete(String host, int port, String addTime) {
		int res;
		String whereSQL = "host=? and port="
				+ port + " and add_time=?";
		log.d("delete history login whereClause:" + whereSQL);
		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务

			res = db.delete(LOGIN_TABLE_NAME, whereSQL,
					new String[]{String.valueOf(host), String.valueOf(addTime)});

			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		return res;
	}

	/**
	 * Same pattern keyed on the mask: port 443 and mask 2 give host=? and port=443 and
	 * vpnaddr_mask=2, with only host bound.
	 */
	public int delete(String host, int port, int vpnaddrMask) {
		int res;
		String whereSQL = "host=? and port="
				+ port + " and vpnaddr_mask=" + vpnaddrMask + " ";
		log.d("delete history login whereClause:" + whereSQL);
		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务

			res = db.delete(LOGIN_TABLE_NAME, whereSQL, new String[]{String.valueOf(host)});

			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		return res;
	}

	/**
	 * Only host and servername are bound; port, certs_type and type are concatenated, so port 443,
	 * certs_type 1 and type 0 give host=? and port=443 and servername=? and certs_type=1 and
	 * type=0.
	 */
	public int delete(String host,int port,String servername, int certs_type, int type) {
		int res;
		String whereSQL = "host=? and port="
				+ port + " and servername=? and certs_type=" +
				certs_type + " and type=" + type + " ";
		log.d("delete history login whereClause:" + whereSQL);
		synchronized (mInstance) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();//开始事务

			res = db.delete(LOGIN_TABLE_NAME, whereSQL,
					new String[]{String.valueOf(host), String.valueOf(servername)});

			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务

			this.closeDB(db);
		}
		return res;
	}
	
	/**
	 * Returns the record with the greatest add_time: the null fourth argument can only match the
	 * String[] overload, which sorts ascending, and moveToLast takes the final row. An empty table
	 * gives null.
	 */
	public LoginInfo findCurrentItem() {
		Cursor cursor = null;
		synchronized (mInstance) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();//开始事务
			
			cursor = queryLoginInfos(db, null, "add_time", null);
			
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务
			
			this.closeDB(db);
		}
		LoginInfo info = null;
		if (cursor != null && cursor.moveToLast()) {
			info = getLoginInfoFromCursor(cursor);
			if (info != null) {
				info.setUsername(VpnTools.decode(info.getUsername()));
				info.setUserpwd(VpnTools.decode(info.getUserpwd()));
			}
		}
		this.closeCursor(cursor);
		return info;
	}
	/**
	 * 返回所有登录信息
	 */
	public ArrayList<LoginInfo> findAll() {
		// The literal true selects the boolean overload, so the list comes back newest add_time
		// first; unlike most methods here this one takes no instance lock.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = queryLoginInfos(db, null, "add_time", true);
		ArrayList<LoginInfo> array = new ArrayList<LoginInfo>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				LoginInfo info = getLoginInfoFromCursor(cursor);
				if (info != null) {
					info.setUsername(VpnTools.decode(info.getUsername()));
					info.setUserpwd(VpnTools.decode(info.getUserpwd()));
				}
				array.add(info);
			} while (cursor.moveToNext());
		}
		this.closeCursor(cursor);
		this.closeDB(db);
		return array;
	}

	/**
	 * Lists distinct hosts of rows with is_save_gatway=1, walking the cursor from last to first so
	 * the query's row order is reversed; no matching rows gives an empty list.
	 */
	public ArrayList<String> findHost() {
		String[] columns = {"distinct host"};
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(LOGIN_TABLE_NAME, columns, "is_save_gatway=1", null, null, null, null, null);
		ArrayList<String> array = new ArrayList<String>();
		if (cursor != null && cursor.moveToLast()) {
			do {
				array.add(cursor.getString(cursor.getColumnIndex(LOGIN_HOST)));
			} while (cursor.moveToPrevious());
		}
		this.closeCursor(cursor);
		this.closeDB(db);
		return array;
	}
	
	/**
	 * Lists hosts stored with the given mask, latest add_time first, by sorting ascending and
	 * walking backwards; mask 2 gives the selection vpnaddr_mask=2.
	 */
	public ArrayList<String> findHost(int vpnaddrMask) {
		Cursor cursor = null;
		// DISTINCT applies to the host and add_time pair, so one host saved at two different times
		// appears twice in the result.
		String[] columns = {"distinct host", "add_time"};

		String selection =  "vpnaddr_mask=" + vpnaddrMask;
		ArrayList<String> array = new ArrayList<String>();
		String strlog = "";
			
		synchronized (mInstance) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();//开始事务
			cursor = db.query(LOGIN_TABLE_NAME, columns, selection, null, null, null, "add_time", null);
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务
			
			this.closeDB(db);
		}
		if (cursor != null && cursor.moveToLast()) {
			do {
				String host = cursor.getString(cursor.getColumnIndex(LOGIN_HOST));
				cursor.getString(cursor.getColumnIndex(LOGIN_ADD_TIME));
				
				// Builds a one-line summary for the startup log: hosts a then b give
				// address=a,address=b.
				if (TextUtils.isEmpty(strlog)) {
					strlog = "address=" + host;
				} else {
					strlog =  strlog + "," + "address=" + host;
				}
				array.add(host);
			} while (cursor.moveToPrevious());
		}
		
		this.closeCursor(cursor);
		log.i("[startup] load configuration" + " {" + strlog + "}");
		return array;
	}

	/**
	 * Returns the newest saved record for a host, or null. With GlobalApp.isOemJtyh() true any row
	 * for the host matches; otherwise only rows with is_save_gatway = 1 match.
	 */
	public LoginInfo findByHost(String host) {
		Cursor cursor = null;
		synchronized (mInstance) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();//开始事务
			if (GlobalApp.isOemJtyh()) {
				cursor =
					queryLoginInfos(db, "host= ?", "add_time",
							new String[]{host});
			} else {
				cursor =
					queryLoginInfos(db, "host= ?" + " and " + "is_save_gatway" + "= 1", "add_time",
							new String[]{host});
						
			}
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务
			
			this.closeDB(db);
		}
		LoginInfo info = null;
		if (cursor != null) {
			// Duplicates are only logged; ascending add_time order plus moveToLast picks the
			// newest row.
			if (cursor.getCount() > 1)
				log.w("info", "More than one login with the same host found!");
			if (cursor.moveToLast()) {
				info = getLoginInfoFromCursor(cursor);
				if (info != null) {
					info.setUsername(VpnTools.decode(info.getUsername()));
					info.setUserpwd(VpnTools.decode(info.getUserpwd()));
				}
			}
			// After moveToLast a previous row exists only when there are two or more matches; its
			// add_time is logged and its encoded credentials are not decoded.
			if (cursor.moveToPrevious()) {
				log.w("info", "previous one" + " addTime=" + getLoginInfoFromCursor(cursor).getAdd_time());
			}
		}
		this.closeCursor(cursor);

		// These overrides change only the returned object, forcing gateway and password saving on
		// and auto-connect off; the stored row is untouched.
		if (info != null && GlobalApp.isOemJtyh()) {
			info.set_save_gatway(1);
			info.set_save_pwd(1);
			info.set_auto_connect(0);
		}
		return info;
	}

	/**
	 * Looks up by host, port and vpnaddr_mask, all bound as text, and returns the newest match
	 * decoded, with the same vendor overrides as findByHost.
	 */
	public LoginInfo findByHostAndPort(String host, int port, int vpnaddrMask) {
		Cursor cursor = null;
		synchronized (mInstance) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();//开始事务
			
			cursor =
				queryLoginInfos(db, "host= ?" + " and " +
				"port= ?" + " and " + "vpnaddr_mask= ?", "add_time",
						new String[]{host, String.valueOf(port), String.valueOf(vpnaddrMask)});
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务
			
			this.closeDB(db);
		}
		LoginInfo info = null;
		if (cursor != null) {
			if (cursor.getCount() > 1)
				log.w("info", "More than one login with the same host found!");
			if (cursor.moveToLast()) {
				info = getLoginInfoFromCursor(cursor);
				if (info != null) {
					info.setUsername(VpnTools.decode(info.getUsername()));
					info.setUserpwd(VpnTools.decode(info.getUserpwd()));
				}
			}
		}
		this.closeCursor(cursor);

		if (info != null && GlobalApp.isOemJtyh()) {
			info.set_save_gatway(1);
			info.set_save_pwd(1);
			info.set_auto_connect(0);
		}
		return info;
	}

	/**
	 * 按字段查找历史登录信息
	 * @param host 地址
	 * @param port 端口
	 * @param servername 服务器名
	 * @param type 客户端类型
	 * @param username 用户名
	 * @param certsType 证书类型
	 */
	public LoginInfo findByField(String host, int port, String servername, int type, String username, int certsType) {
		// Matches on host, port, servername, type and certs_type, adding the encoded username when
		// one is given. Results are ordered by host, which is equal across all matches, so the row
		// taken by moveToLast is whichever SQLite returns last.
		Cursor cursor = null;
		log.d("FUNC findByField : host:" + host + " port:" + port +
				" servername:" + servername + " type:" + type +
				" name:" + username + " certType:" +  certsType);
		synchronized (mInstance) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();//开始事务
			
			if (username == null) {
				cursor =
					queryLoginInfos(db, "host = ?" + " and " +
					"port= ?" + " and " + "servername= ?" + " and " +
					"type= ?" + " and " + "certs_type= ? ", "host",
							new String[]{host, String.valueOf(port), servername, String.valueOf(type), String.valueOf(certsType)});
			} else if (username != null) {
				// The username is stored encoded, so it is encoded before the comparison.
				cursor =
					queryLoginInfos(db, "host = ?" + " and " +
					"port= ?" + " and " + "servername= ?" + " and " +
					"type= ?" + " and " + "username= ?" + " and " +
					"certs_type= ? ", "host",
							new String[]{host, String.valueOf(port), servername, String.valueOf(type), VpnTools.encode(username), String.valueOf(certsType)});
			}
			
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务
			
			this.closeDB(db);
		}
		LoginInfo info = null;
		// A null cursor is logged as not found, while an empty cursor returns null without that
		// log.
		if (cursor != null) {
			if (cursor.getCount() > 1)
				log.i("More than one login with the same field found!");
			if (cursor.moveToLast()) {
				log.i("found history login info!");
				info = getLoginInfoFromCursor(cursor);
				if (info != null) {
					info.setUsername(VpnTools.decode(info.getUsername()));
					info.setUserpwd(VpnTools.decode(info.getUserpwd()));
				}
			}
		} else {
			log.e("NO found history login info!");
		}
		this.closeCursor(cursor);
		return info;
	}

	/**
	 * 查找本地登录信息
	 * @param host
	 * @param port
	 * @param type
	 * @param username
	 * @param certsType
	 */
	public LoginInfo findLocalByField(String host, int port, int type, String username, int certsType) {
		// Same lookup as findByField without servername in the match, so rows with any servername
		// for the host, port, type and certs_type qualify.
		Cursor cursor = null;

		log.d("FUNC findByField : host:" + host + " port:" + port +
				" type:" + type + " name:" + username + " certType:" +  certsType);
		synchronized (mInstance) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();//开始事务
			
			if (username == null) {
				cursor =
					queryLoginInfos(db, "host = ?" + " and " + "port= ?" + " and " +
					"type= ?" + " and " + "certs_type= ? ", "host",
							new String[]{host, String.valueOf(port), String.valueOf(type), String.valueOf(certsType)});
			} else {
				cursor =
					queryLoginInfos(db, "host = ?" + " and " +
					"port= ?" + " and " + "type= ?" + " and " + "username= ?" + " and " +
					"certs_type= ? ", "host",
							new String[]{host, String.valueOf(port), String.valueOf(type), VpnTools.encode(username), String.valueOf(certsType)});
			}
			
			db.setTransactionSuccessful();//设置事务成功的标志 true
			db.endTransaction();//结束事务
			
			this.closeDB(db);
		}
		
		LoginInfo info = null;
		if (cursor != null) {
			if (cursor.getCount() > 1)
				log.i("info", "More than one login with the same field found!");
			if (cursor.moveToLast()) {
				log.i("info", "found history login info!");
				info = getLoginInfoFromCursor(cursor);
				if (info != null) {
					info.setUsername(VpnTools.decode(info.getUsername()));
					info.setUserpwd(VpnTools.decode(info.getUserpwd()));
				}
			}
		} else {
			log.e("info", "NO found history login info!");
		}
		this.closeCursor(cursor);

		return info;
	}

	/**
	 * 将从参数指定的游标所在的行，生成一个LoginInfo
	 * @param cursor
	 */
	protected LoginInfo getLoginInfoFromCursor(Cursor cursor) {
		// Needs the loginId alias from queryLoginInfos.
		LoginInfo info = new LoginInfo();
		int idDB = cursor.getInt(cursor.getColumnIndex("loginId"));
		info.setId(idDB);
		info.setHost(cursor.getString(cursor.getColumnIndex(LOGIN_HOST)));
		info.setPort(cursor.getInt(cursor.getColumnIndex(LOGIN_PORT)));
		info.set_save_gatway(cursor.getInt(cursor.getColumnIndex(LOGIN_ISSAVEGATWAY)));
		info.set_auto_connect(cursor.getInt(cursor.getColumnIndex(LOGIN_ISAUTOCONNECT)));
		info.setCerts_type(cursor.getInt(cursor.getColumnIndex(LOGIN_CERTSTYPE)));
		// Username and password are read still encoded; the callers that return the record decode
		// them.
		info.setUsername(cursor.getString(cursor.getColumnIndex(LOGIN_USERNAME)));
		info.setUserpwd(cursor.getString(cursor.getColumnIndex(LOGIN_USERPWD)));
		info.set_auto_login(cursor.getInt(cursor.getColumnIndex(LOGIN_ISAUTOLOGIN)));
		info.set_save_pwd(cursor.getInt(cursor.getColumnIndex(LOGIN_ISSAVEPWD)));
		info.setCert_filename(cursor.getString(cursor.getColumnIndex(LOGIN_CERTFILENAME)));
		info.setIs_cert_use_pwd(cursor.getInt(cursor.getColumnIndex(LOGIN_ISCERTUSEPWD)));
		info.setServername(cursor.getString(cursor.getColumnIndex(LOGIN_SERVERNAME)));
		info.setAdd_time(cursor.getString(cursor.getColumnIndex(LOGIN_ADD_TIME)));
		info.setType(cursor.getInt(cursor.getColumnIndex(LOGIN_TYPE)));
		info.setVpnaddrMask(cursor.getInt(cursor.getColumnIndex(LOGIN_VPNADDRMASK)));
		
		return info;
	}

	/**
	 * 按参数条件，从数据库中查询登录信息，并返回一个包含符合条件的游标（升序）
	 * @param db
	 * @param selection 可以使用?作为占位符
	 * @param orderBy
	 * @param selectionArgs
	 */
	protected Cursor queryLoginInfos(SQLiteDatabase db, String selection,
			String orderBy, String[] selectionArgs) {
		// Sixteen columns are listed; _id is aliased to loginId, the name getLoginInfoFromCursor
		// reads. The capacity 10 is only an initial size.
		ArrayList<String> columns = new ArrayList<String>(10);
		columns.add("loginInfo._id loginId");
		columns.add("host");
		columns.add("port");
		columns.add("is_save_gatway");
		columns.add("is_auto_connect");
		columns.add("certs_type");
		columns.add("username");
		columns.add("userpwd");
		columns.add("is_auto_login");
		columns.add("is_save_pwd");
		columns.add("cert_filename");
		columns.add("is_cert_use_pwd");
		columns.add("servername");
		columns.add("add_time");
		columns.add("type");
		columns.add("vpnaddr_mask");
		// The order keyword is appended to the whole statement, so orderBy is expected to be
		// non-null; with add_time the text ends ORDER BY add_time asc.
		String sql = SQLiteQueryBuilder.buildQueryString(false,
				LOGIN_TABLE_NAME, columns.toArray(new String[columns.size()]),
				selection, null, null, orderBy, null)
				+ " asc";
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}
	
	/**
	 * 按参数条件，从数据库中查询登录信息，并返回一个包含符合条件的游标
	 * @param db
	 * @param selection 可以使用?作为占位符
	 * @param orderBy
	 * @param isDesc
	 */
	protected Cursor queryLoginInfos(SQLiteDatabase db, String selection,
			String orderBy, boolean isDesc) {
		// Mirrors the String[] overload but runs without bound arguments, so selection must hold
		// no ? placeholders; isDesc appends desc, otherwise SQLite's default ascending order
		// applies.
		ArrayList<String> columns = new ArrayList<String>(10);
		columns.add("loginInfo._id loginId");
		columns.add("host");
		columns.add("port");
		columns.add("is_save_gatway");
		columns.add("is_auto_connect");
		columns.add("certs_type");
		columns.add("username");
		columns.add("userpwd");
		columns.add("is_auto_login");
		columns.add("is_save_pwd");
		columns.add("cert_filename");
		columns.add("is_cert_use_pwd");
		columns.add("servername");
		columns.add("add_time");
		columns.add("type");
		columns.add("vpnaddr_mask");
		String sql = SQLiteQueryBuilder.buildQueryString(false,
				LOGIN_TABLE_NAME, columns.toArray(new String[columns.size()]),
				selection, null, null, orderBy, null);
		if (isDesc)
			sql += " desc";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}
}
