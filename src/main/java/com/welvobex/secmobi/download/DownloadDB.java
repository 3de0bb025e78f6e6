/*
 * Persists download records in the sec_download table of a private SQLite file, sec.db, and
 * converts rows to and from DownItem. Each method that touches the database takes the static lock,
 * opens the static connection shared by all instances, runs its statement and closes the
 * connection in finally. As a result no handle outlives a call, and calls from different threads
 * run one at a time. Several DownItem fields live under other column names: downstat in duration,
 * playtime in downtime, name in title, time in comment and auto_open in auto_install. The URL is
 * stored Base64-encoded. Errors are caught and logged, so callers see an empty list, null or an
 * unchanged id instead of an exception.
 */
package com.welvobex.secmobi.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.esg.common.base.log;
import com.secure.PLog;
import com.secure.comm.SPLog;
import com.secure.comm.utils.SPFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDB {
    public static final String TABLE_DOWNLOAD = "sec_download";
    /**
     * Static together with mLock, so two DownloadDB objects still share one handle and one lock.
     * open and close are only called with mLock held.
     */
    private static SQLiteDatabase mSQLite;

    private static Object mLock = new Object();
    private Context mContext;
    private static SPLog mLog = SPLog.getLogp("db");

    public DownloadDB(Context context) {
        mContext = context;
    }

    private void open() {
        if (mSQLite == null) {
            mSQLite = mContext.openOrCreateDatabase("sec.db", Context.MODE_PRIVATE, null);
        }
    }

    private void close() {
        if (mSQLite != null) {
            mSQLite.close();
        }
        mSQLite = null;
    }

    /**
     * Must run on a new database, or after clearcache, before the other methods. Without the table
     * they fail inside their try blocks and return empty or null results.
     */
    public void initialize() {
        synchronized (mLock) {
            try {
                open();
                String sql = "CREATE TABLE IF NOT EXISTS "
                        + TABLE_DOWNLOAD
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT, mediaid INTEGER DEFAULT 0, mediatype SMALLINT, downtime INTEGER, progress INTEGER, filesize INTEGER default 0, duration INTEGER, title VARCHAR(64), url VARCHAR(1024), localfile VARCHAR(128), comment VARCHAR(512),auto_install INTEGER DEFAULT -1);";
                mSQLite.execSQL(sql);
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
        }
    }

    /**
     * Drops the whole table, records included. initialize has to be called again before the next
     * insert or query can succeed.
     */
    public void clearcache(){
        synchronized (mLock) {
            try {
                open();
                String sql = "DROP TABLE IF EXISTS `"
                        + TABLE_DOWNLOAD
                        + "`";
                mSQLite.execSQL(sql);
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
        }
    }

    /**
     * Rows still marked none (0) or downloading (1) become paused (2). Cancelled, failed and
     * finished rows keep their state.
     */
    public void recovery() {
        synchronized (mLock) {
            try {
                open();
                String sql = "UPDATE `"
                        + TABLE_DOWNLOAD
                        + "` SET `duration`=" +  DownItem.STAT_PAUSE
                        + " WHERE (`duration`=" + DownItem.STAT_NONE
                        + " OR `duration`=" + DownItem.STAT_DOWN + ")";
                mSQLite.execSQL(sql);
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
        }
    }

    //-------------------- query ---------------------------------------------------------
    public DownItem queryOne(String where) {
        // The argument is raw SQL for the WHERE clause, and LIMIT is appended to it. For example,
        // the add task passes "`url`='YQ==' AND `duration`<3", which gives "... WHERE `url`='YQ=='
        // AND `duration`<3 LIMIT 0,1". null comes back when no row matches.
        List<DownItem> list = queryAll(where + " LIMIT 0,1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * where goes straight after WHERE, so it must be a non-empty condition. On any SQL error the
     * rows collected so far are returned, which is an empty list if the query itself failed.
     */
    public List<DownItem> queryAll(String where) {
        synchronized (mLock) {
            List<DownItem> result = new ArrayList<DownItem>();
            try {
                open();
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM ")
                        .append(TABLE_DOWNLOAD)
                        .append(" WHERE ")
                        .append(where);
                SPDownloadManager.LOG.v("query sql: %s", sql.toString());
                Cursor cursor = mSQLite.rawQuery(sql.toString(), null);
                while (cursor.moveToNext()) {
                    result.add(parseCursor(cursor));
                }
                cursor.close();
            } catch (Exception e) {
                PLog.i(e);
            } finally {
                close();
            }
            return result;
        }
    }

    public DownItem queryDownById(int id) {
        synchronized (mLock) {
            DownItem item = null;
            try {
                open();
                Cursor cursor = mSQLite.rawQuery("SELECT * FROM " + TABLE_DOWNLOAD
                        + " WHERE `id`='" + id + "' LIMIT 0,1", null);
                // The LIMIT makes this loop run at most once, so item is the single match or stays
                // null.
                while (cursor.moveToNext()) {
                    item = parseCursor(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
            return item;
        }
    }

    public DownItem queryDownByUrl(String url, int progress) {
        synchronized (mLock) {
            DownItem item = null;
            try {
                open();
                // Rows hold the encoded URL, so the lookup value is encoded the same way as in
                // buildValues before it is quoted. Base64 output contains no quote characters.
                String base64 = urlFieldEscape(url);
                Cursor cursor = mSQLite.rawQuery("SELECT * FROM " + TABLE_DOWNLOAD
                        + " WHERE `url`='" + base64 + "' LIMIT 0,1", null);
                while (cursor.moveToNext()) {
                    item = parseCursor(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
            return item;
        }
    }

    //-------------------- delete ---------------------------------------------------------
    public void deleteDownload(int id) {
        synchronized (mLock) {
            try {
                open();
                mSQLite.execSQL("DELETE FROM " + TABLE_DOWNLOAD + " WHERE `id`=" + id);
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
        }
    }

    public void deleteDownloadByUrl(String url) {
        synchronized (mLock) {
            try {
                open();
                url = "'" + urlFieldEscape(url) + "'";
                mSQLite.execSQL("DELETE FROM " + TABLE_DOWNLOAD + " WHERE `url`=" + url);
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
        }
    }

    //-------------------- update download ---------------------------------------------------------

    /**
     * if progress<0, delete the item
     * @param progress
     */
    public void updateDownStatus(int id, int progress) {
        synchronized (mLock) {
            try {
                StringBuilder builderSql = new StringBuilder();
                if (progress >= 0) {
                    builderSql.append("UPDATE ").append(TABLE_DOWNLOAD)
                            .append(" SET `progress`=").append(progress)
                            .append(" WHERE `id`=").append(id);
                } else {//remove
                    builderSql.append("DELETE FROM ").append(TABLE_DOWNLOAD)
                            .append(" WHERE `id`=").append(id);
                }
                open();
                mSQLite.execSQL(builderSql.toString());
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
        }
    }

    public void updateDownloadState(int id, int state) {
        synchronized (mLock) {
            try {
                open();
                mSQLite.execSQL("UPDATE " + TABLE_DOWNLOAD
                        + " SET `duration`=" + state + " WHERE `id`=" + id);
            } catch (Exception e) {
                PLog.i(e);
            } finally {
                close();
            }
        }
    }

    public void update(DownItem d) {
        synchronized (mLock) {
            try {
                open();
                ContentValues values = buildValues(d);
                // Overwrites every column from buildValues, including mediaid with d.id, in the
                // row whose id is d.id.
                mSQLite.update(TABLE_DOWNLOAD, values, "id="+ d.id, null);
            } catch (Exception e) {
                log.i(e.toString());
            } finally {
                close();
            }
        }
    }

    public void updateProgressOrState(int media, int time, int result, int stat) {
        synchronized (mLock) {
            try {
                open();
                ContentValues values = new ContentValues();
                // downtime is always written, while a negative result or stat leaves that column
                // unchanged. For example, (7, t, -1, 11) sets downtime to t and the state to
                // finished but keeps the progress.
                values.put("downtime", time);
                if (result >= 0) {
                    values.put("progress", result);
                }
                if (stat >= 0) {
                    values.put("duration", stat);
                }
                mSQLite.update(TABLE_DOWNLOAD, values, "id="+ media, null);
            } catch (Exception e) {
                log.i(e.toString());
            } finally {
                close();
            }
        }
    }

    //-------------------- insert & update & download ---------------------------------------------------------
    public int insertDownload(DownItem downItem) {
        int ret;
        synchronized (mLock) {
            try {
                open();
                // buildValues puts the item's current id into mediaid, so a fresh item with id 0
                // is stored with mediaid 0. The row's own id comes from AUTOINCREMENT.
                ContentValues values = buildValues(downItem);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // becomes downItem.id. If an exception is thrown instead, the id passed in is
                // returned unchanged. The add task treats anything not above 0 as a failure.
                ret = (int) mSQLite.insert(TABLE_DOWNLOAD, null, values);
                downItem.id = ret;
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            } finally {
                close();
            }
            return downItem.id;
        }
    }

	public List<DownItem> queryDownloadList() {
        synchronized (mLock) {
            List<DownItem> list = new ArrayList<DownItem>();
            try {
                List<DownItem> listInvalid = new ArrayList<>();
                open();
                // Newest rows first, since AUTOINCREMENT ids grow with each insert.
                Cursor cursor = mSQLite.rawQuery("SELECT * FROM " + TABLE_DOWNLOAD
                        + " ORDER BY id DESC", null);
                while (cursor.moveToNext()) {
                    listInvalid.add(parseCursor(cursor));
                }
                cursor.close();
                // Rows are filtered only after the cursor is closed. deleteDownload re-enters
                // mLock, which Java allows for the thread already holding it, and closes the
                // shared connection when it finishes. The finally below then finds the handle
                // already null.
                for (DownItem item : listInvalid) {
                    if (SPFileUtil.isFileValid(item.path_local)) {
                        throw new IllegalArgumentException();
                    } else if (item.downstat == DownItem.STAT_OK
                            && (TextUtils.isEmpty(item.path_local) || !new File(item.path_local).exists())) {
                        // finished download whose local file is gone: drop the record
                        deleteDownload(item.id);
                    } else {
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                Log.e("error:", e.toString());
            } finally {
                close();
            }
            return list;
        }
    }

    /**
     * brief_title and text have no column, so they keep their empty defaults. mediaid is not read
     * back.
     */
    private DownItem parseCursor(Cursor cursor) {
        DownItem item = new DownItem();
        item.id = cursor.getInt(cursor.getColumnIndex("id"));
        item.mediatype = cursor.getInt(cursor.getColumnIndex("mediatype"));
        item.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        item.filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
        item.downstat = cursor.getInt(cursor.getColumnIndex("duration"));
        item.playtime = cursor.getInt(cursor.getColumnIndex("downtime"));
        item.name = cursor.getString(cursor.getColumnIndex("title"));
        item.url_media = urlFieldUnescape(cursor.getString(cursor.getColumnIndex("url")));
        item.path_local = cursor.getString(cursor.getColumnIndex("localfile"));
        item.time = cursor.getString(cursor.getColumnIndex("comment"));
        item.auto_open = cursor.getInt(cursor.getColumnIndex("auto_install"));
        return item;
    }

    private ContentValues buildValues(DownItem downItem) {
        ContentValues values = new ContentValues();
        values.put("mediaid", downItem.id);
        values.put("mediatype", downItem.mediatype);
        values.put("progress", downItem.progress);
        values.put("filesize", downItem.filesize);
        values.put("duration", downItem.downstat);
        values.put("downtime", downItem.playtime);
        values.put("title", downItem.name);
        values.put("url", urlFieldEscape(downItem.url_media));//encode for sqlite insert.
        values.put("localfile", downItem.path_local);
        values.put("comment", downItem.time);
        values.put("auto_install", downItem.auto_open);
        return values;
    }

    /**
     * Encodes the bytes of the URL in the platform default charset as Base64 without line breaks.
     * The output uses only letters, digits, '+', '/' and '=', so it can sit between single quotes
     * in the SQL above. For example, "a" becomes "YQ==".
     */
    static public String urlFieldEscape(String url) {
        return new String(Base64.encode(url.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Reverses urlFieldEscape, turning the decoded bytes back into text with the default charset,
     * as the encode side does.
     */
    static public String urlFieldUnescape(String url) {
        return new String(Base64.decode(url.getBytes(), Base64.NO_WRAP));
    }
}
