/*
 * Stores and looks up certificate entries, each a file name and its password, in the certs table
 * that DBHelper creates. Each method opens the helper's database, runs one statement or query, and
 * hands the handle to closeDB, which leaves it open for reuse. Every query goes through
 * queryCerts, which selects the id under the alias certId, and getCertInfoFromCursor turns the
 * cursor's current row into a CertInfo by that alias.
 */
package com.welvobex.sslvpn.development.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.welvobex.sslvpn.development.model.CertInfo;

import java.util.ArrayList;
import java.util.List;

public class CertsDB extends DBHelper {

	public CertsDB(Context context) {
		// The helper keeps the context it is given, so passing the application context means it
		// does not hold on to a shorter-lived context the caller used.
		super(context.getApplicationContext());
	}
	
	/**
	 * 插入除id字段外的所有字段
	 * @param certInfo
	 */
	public void insert(CertInfo certInfo){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(CERTS_FILE_NAME, certInfo.getFilename());
		values.put(CERTS_PASSWORD, certInfo.getPassword());
		
		// A null file name or password breaks the NOT NULL columns, and insertOrThrow then throws
		// SQLException to the caller instead of returning -1.
		db.insertOrThrow(CERTS_TABLE_NAME, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		closeDB(db);
	}
	
	/**
	 * 更新所有字段
	 * @param certInfo
	 */
	public boolean update(CertInfo certInfo){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		boolean rst = false;
		ContentValues values = new ContentValues();
		values.put(CERTS_FILE_NAME, certInfo.getFilename());
		values.put(CERTS_PASSWORD, certInfo.getPassword());
		
		// True only when exactly one row changed; an unknown id matches no row and gives false.
		// The id is a long, so the where clause is a plain number, for example "_id = 7".
		rst = 1 == db.update(CERTS_TABLE_NAME, values, CERTS_ID+" = "+certInfo.getId(), null);
		db.setTransactionSuccessful();
		db.endTransaction();
		closeDB(db);
		return rst;
	}
	
	/**
	 * 按文件名更新证书密码
	 * @param file_name
	 * @param password
	 */
	public boolean updatePasswd(String file_name, String password){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		boolean rst = false;
		ContentValues values = new ContentValues();
		values.put(CERTS_FILE_NAME, file_name);
		values.put(CERTS_PASSWORD, password);
		
		// Matches rows by file name and writes the same name back along with the new password; if
		// two rows share the name, both change, the count is 2 and the method returns false.
		rst = 1 == db.update(CERTS_TABLE_NAME, values, CERTS_FILE_NAME + " = ?", new String[]{String.valueOf(file_name)});
		db.setTransactionSuccessful();
		db.endTransaction();
		closeDB(db);
		return rst;
	}
	
	/**
	 * 清理记录
	 * @param id
	 */
	public void delete(long id){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(CERTS_TABLE_NAME, CERTS_ID+" = "+id, null);
		closeDB(db);
	}
	/**
	 * 清理记录
	 * @param filename
	 */
	public void deleteByName(String filename){	
			// Only the first row findByFilename returns is deleted, so other rows with the same
			// name stay in the table.
			CertInfo loginInfo=findByFilename(filename);
			if (loginInfo!=null) {
			   delete(loginInfo.getId());
			}		
	}
	/**
	 * @param id
	 * @return
	 */
	public CertInfo findById(long id){
		CertInfo obj = null;
		SQLiteDatabase db = getReadableDatabase();
		String []selectArgs = new String[1];
		selectArgs[0] = String.valueOf(id);
		Cursor cur =queryCerts(db,CERTS_TABLE_NAME + "._id = ? ", null, selectArgs);
		// The count is checked before moveToFirst, so an id with no row returns null.
		if(cur != null && cur.getCount() > 0){			
			cur.moveToFirst();
			obj = getCertInfoFromCursor(cur);
		}
		closeCursor(cur);
		closeDB(db);
		return obj;
	}
	
	protected CertInfo getCertInfoFromCursor(Cursor cur) {
		CertInfo listItem = new CertInfo();		
		// Reads the id through the certId alias set in queryCerts, so the column list there and
		// this name must stay in step; getColumnIndex gives -1 for a name not in the result.
		listItem.setId(cur.getInt(cur.getColumnIndex("certId")));
		listItem.setFilename(cur.getString(cur.getColumnIndex(CERTS_FILE_NAME)));
		listItem.setPassword(cur.getString(cur.getColumnIndex(CERTS_PASSWORD)));
		return listItem;
	}
	
	protected Cursor queryCerts(SQLiteDatabase db, String selection, String orderBy, String[] selectionArgs){
		// The id is qualified with the table name and renamed certId; selection uses ?
		// placeholders bound from selectionArgs, and a null selection returns every row.
		List<String> columns = new ArrayList<String>(3);
		columns.add(CERTS_TABLE_NAME + "." + CERTS_ID + " certId");
		columns.add(CERTS_FILE_NAME);
		columns.add(CERTS_PASSWORD);
		return db.rawQuery(SQLiteQueryBuilder.buildQueryString(false, 
				CERTS_TABLE_NAME, columns.toArray(new String[columns.size()]), selection, null, null, orderBy, null), selectionArgs);
	}
	/**
	 * @param filename
	 * @return
	 */
	public CertInfo findByFilename(String filename){
		SQLiteDatabase db = getReadableDatabase();
		CertInfo certInfo = null;
		Cursor cur = queryCerts(db, CERTS_FILE_NAME +" = ? ", CERTS_FILE_NAME, new String[]{filename});
				
		if(cur != null && cur.moveToFirst()){
			certInfo = getCertInfoFromCursor(cur);
		}
		closeCursor(cur);
		closeDB(db);
		return certInfo;
	}
	
	public ArrayList<CertInfo> findByFilenameLike(String filename){
		SQLiteDatabase db = getReadableDatabase();
		CertInfo certInfo = null;
		// The search text is wrapped in %, so "abc" matches any name containing abc; a % or _
		// inside the text also acts as a wildcard.
		Cursor cur = queryCerts(db, DBHelper.CERTS_FILE_NAME + " LIKE ?", DBHelper.CERTS_FILE_NAME, new String[]{"%" + filename + "%"});
		ArrayList<CertInfo> list = new ArrayList<CertInfo>();		
		if(cur != null && cur.moveToFirst()){
			do{
				certInfo = getCertInfoFromCursor(cur);
				list.add(certInfo);
			}while(cur.moveToNext());
		}
		closeCursor(cur);
		closeDB(db);
		return list;
	}
	
	public ArrayList<CertInfo> findAll()	{		
		SQLiteDatabase db = getReadableDatabase();
		// Null selection and arguments return every row sorted by file name; an empty table gives
		// an empty list, not null.
		Cursor cur = queryCerts(db, null, CERTS_FILE_NAME, null);
		ArrayList<CertInfo> list = new ArrayList<CertInfo>();		
		if(cur != null && cur.moveToFirst()){
			do{
				list.add(getCertInfoFromCursor(cur));
			}while(cur.moveToNext());
		}
		closeCursor(cur);
		closeDB(db);
		return list;
	}
	
	
	
}
