/*
 * Stores and reads key/value setting rows through the SQLite helper it extends. The init methods
 * build a Setting from a code and a default in Constants and pass it to insert, while update,
 * delete and the find methods address rows by _id or by parameter code. Every read goes through
 * querySettings, which selects the row id under the alias settingId so that getSettingFromCursor
 * can map each cursor row back into a Setting. Each method opens its own database handle and
 * closes it before returning, so no connection is held between calls.
 */
package com.welvobex.sslvpn.development.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.welvobex.sslvpn.development.model.Setting;
import com.welvobex.sslvpn.development.tool.Constants;
import com.secure.PLog;

import java.util.ArrayList;

/**
 * 关于系统参数的操作
 */
public class SettingDB extends DBHelper {

	/**
	 * 构造函数
	 */
	public SettingDB(Context context) {
		super(context);
	}

	/**
	 * 初始化版本信息<br>
	 * 插入一个参数代码1001，默认值为1.0的数据
	 */
	public void initVersion() {
		// Each init call inserts a new row, so calling one twice leaves two rows with the same
		// code; findByParamcode then logs an error and returns only the first.
		Setting init = new Setting();
		init.setParamcode(Constants.SETTING_VERSION_CODE);
		init.setParamvalue(Constants.SETTING_VERSION_DEFAULT);
		this.insert(init);
		PLog.i("a", "d");

	}

	/**
	 * 初始化帮助信息<br>
	 * 插入一个参数代码2001，默认值为0的数据
	 */
	public void initHelp() {
		Setting init = new Setting();
		init.setParamcode(Constants.SETTING_HELP_CODE);
		init.setParamvalue(Constants.SETTING_HELP_DEFAULT_VALUE);
		this.insert(init);
		PLog.i("help", "init help info");
	}

	/**
	 * 初始化背景图片信息
	 * 插入一个参数代码为3001， 默认值为0的数据
	 */
	public void initBgPic(){
		Setting init = new Setting();
		init.setParamcode(Constants.SETTING_BG_CODE);
		init.setParamvalue(Constants.SETTING_BG_DEFAULT_VALUE);
		this.insert(init);
		PLog.i("help", "init help info");

	}

	/**
	 * 插入一个设置对象
	 * 
	 * @param set
	 */
	public void insert(Setting set) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();

		cv.put(SETTING_PARAM_CODE, set.getParamcode());
		cv.put(SETTING_PARAM_VALUE, set.getParamvalue());

		// insertOrThrow raises an exception instead of returning -1 when SQLite rejects the row.
		db.insertOrThrow(SETTING_TABLE_NAME, null, cv);
		db.setTransactionSuccessful();
		db.endTransaction();
		this.closeDB(db);
	}

	/**
	 * 更新一个设置对象
	 * 
	 * @param set
	 */
	public boolean update(Setting set) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();

		values.put(SETTING_PARAM_CODE, set.getParamcode());
		values.put(SETTING_PARAM_VALUE, set.getParamvalue());

		// Rows are matched on set.getId(), so the Setting must carry the id read back from the
		// database; the code column is rewritten along with the value.
		int rst = db
				.update(SETTING_TABLE_NAME, values, "_id = " + set.getId(), null);
		db.setTransactionSuccessful();
		db.endTransaction();
		this.closeDB(db);
		// True only when exactly one row changed; an id with no row gives 0 and so false.
		return (rst == 1);

	}

	/**
	 * 根据id删除一条记录
	 * 
	 * @param id
	 */
	public void delete(long id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(SETTING_TABLE_NAME, "_id = " + id, null);
		this.closeDB(db);
	}

	/**
	 * 根据指定id查询对象
	 * 
	 * @param id
	 */
	public Setting findById(long id) {
		Setting rec = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = this.querySettings(db, "setting._id = " + id, null);
		// An unknown id leaves the cursor empty, so the method returns null rather than throwing.
		if(cursor != null && cursor.moveToFirst()) {
			rec = this.getSettingFromCursor(cursor);
		}
		this.closeCursor(cursor);
		this.closeDB(db);
		return rec;
	}

	/**
	 * 从游标当前行读取设置对象
	 * 
	 * @param cursor
	 * @return
	 */
	protected Setting getSettingFromCursor(Cursor cursor) {

		Setting set = new Setting();
		// Reads the settingId alias built in querySettings, not _id, so the alias there and this
		// name must change together.
		set.setId(cursor.getInt(cursor.getColumnIndex("settingId")));
		set.setParamcode(cursor.getString(cursor.getColumnIndex(SETTING_PARAM_CODE)));
		set.setParamvalue(cursor.getString(cursor.getColumnIndex(SETTING_PARAM_VALUE)));
		return set;
	}

	/**
	 * 执行设置查询的sql语句
	 * 
	 * @param db
	 * @param cidition
	 * @param orderBy
	 * @return
	 */
	protected Cursor querySettings(SQLiteDatabase db, String cidition,
			String orderBy) {

		ArrayList<String> columns = new ArrayList<String>(10);
		columns.add("setting._id settingId");
		columns.add("prarmcode");
		columns.add("paramvalue");

		String defCriteria = SQLiteQueryBuilder.buildQueryString(false,
				SETTING_TABLE_NAME,
				columns.toArray(new String[columns.size()]),
				cidition, null, null, orderBy, null);
		// The query takes no bind arguments, so the condition must arrive complete and already
		// escaped.
		Cursor res = db.rawQuery(defCriteria, null);
		return res;
	}

	/**
	 * 根据参数代码查询
	 * 
	 * @param paramcode
	 * @return
	 */
	public Setting findByParamcode(String paramcode) {
		Setting rec = null;

		SQLiteDatabase db = this.getReadableDatabase();
		// 单引号转义，防止SQL注入
		String criteria = "prarmcode = '"
				+ (paramcode == null ? null : paramcode.replace("'", "''")) + "'";
		Cursor cursor = this.querySettings(db, criteria, "prarmcode");
		if (cursor != null) {
			// Duplicates are only logged; the first row in code order is still returned.
			if (cursor.getCount() > 1) {
				PLog.e("info",
						"More than one setting  with the same code found!");
			}
			rec = cursor.moveToFirst() ? this.getSettingFromCursor(cursor)
					: null;
		}

		this.closeCursor(cursor);
		this.closeDB(db);

		return rec;
	}

	/**
	 * 根据参数代码模糊查询
	 * 
	 * @param paramcode
	 * @return
	 */
	public ArrayList<Setting> findByParamcodeLike(String paramcode) {

		SQLiteDatabase db = this.getReadableDatabase();
		// 单引号转义，防止SQL注入
		String criteria = "prarmcode LIKE '%"
				+ (paramcode == null ? null : paramcode.replace("'", "''")) + "%'";
		Cursor cursor = this.querySettings(db, criteria, "prarmcode");
		ArrayList<Setting> sets = new ArrayList<Setting>(cursor.getCount());

		if (cursor != null && cursor.moveToFirst()) {
			do {
				Setting set = this.getSettingFromCursor(cursor);
				sets.add(set);
			} while (cursor.moveToNext());
		}
		this.closeCursor(cursor);
		this.closeDB(db);
		return sets;
	}

	/**
	 * 查询所有设置对象
	 * 
	 * @return
	 */
	public ArrayList<Setting> findAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		// A null condition leaves out the WHERE clause, so every row comes back, sorted by code.
		Cursor cursor = this.querySettings(db, null, "prarmcode");
		ArrayList<Setting> sets = new ArrayList<Setting>(cursor.getCount());
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Setting set = this.getSettingFromCursor(cursor);
				sets.add(set);
			} while (cursor.moveToNext());
		}
		this.closeCursor(cursor);
		this.closeDB(db);
		return sets;
	}
}
