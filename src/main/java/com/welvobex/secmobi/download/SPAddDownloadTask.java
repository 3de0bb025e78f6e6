/*
 * Adds one URL to the download queue off the main thread while a waiting dialog is shown.
 * doInBackground refuses the URL if a record for it is still active. Otherwise it inserts a new
 * record and, if that yields a positive id, starts the download service and broadcasts the
 * addition. Its return value is an error message, empty on success, which onPostExecute turns into
 * a toast before calling the listener.
 */
package com.welvobex.secmobi.download;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.secure.comm.view.SPPopupWaiting;

import java.util.Locale;

public class SPAddDownloadTask extends AsyncTask<Integer, String, String> {
    private Context mContext;
    private String mUrl;
    private OnAddListener mListener;
    private AlertDialog mDialog;
    /**
     * Stays 0 when the URL is a duplicate. The listener is called on failure too, so it then
     * receives 0.
     */
    private int mID;

    public interface OnAddListener {
        void onTaskAdded(int id, String url);
    }

    public SPAddDownloadTask(Context context, String url, OnAddListener listener) {
        mContext = context;
        mUrl = url;
        mDialog = null;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mDialog = SPPopupWaiting.popup(mContext, "添加下载任务", null, "")
                .dialog();
        super.onPreExecute();
    }

    @Override
    protected void onCancelled(String s) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onCancelled(s);
    }

    @Override
    protected void onPostExecute(String err) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (!TextUtils.isEmpty(err)) {
            Toast.makeText(mContext, "添加下载失败：" + err, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "添加下载成功", Toast.LENGTH_SHORT).show();
        }
        if (mListener != null) {
            mListener.onTaskAdded(mID, mUrl);
        }
        super.onPostExecute(err);
    }

    @Override
    protected String doInBackground(Integer... params) {
        DownloadDB db = new DownloadDB(mContext);
        // Active means a status below STAT_CANCEL, that is none, downloading or paused. A
        // cancelled, failed or finished record for the same URL doesn't block a new one.
        DownItem item = db.queryOne(String.format(Locale.US, "`url`='%s' AND `duration`<%d",
                DownloadDB.urlFieldEscape(mUrl), DownItem.STAT_CANCEL));
        if (item != null) {
            return "相同任务正在下载或队列中";
        }

        item = new DownItem();
        item.playtime = (int) (System.currentTimeMillis() / 1000);
        item.url_media = mUrl;
        // The first execute argument, if any, becomes auto_open. With no argument it is 0, not
        // DownItem's default of -1.
        item.auto_open = params.length > 0 ? params[0] : 0;
        mID = db.insertDownload(item);
        if (mID > 0) {
            SPDownloadManager.startDownloadService(mContext);
            SPDownloadManager.sendBroadcast(mContext, SPDownloadManager.ACTION_ADD, mID, item);
        } else {
            return "未知错误";
        }
        return "";
    }
}
