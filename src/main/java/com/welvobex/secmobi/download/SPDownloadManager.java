/*
 * Static facade for the download queue: add hands a URL to SPAddDownloadTask, while delete, pause
 * and resume act on a stored task by id. State changes pass through update or
 * updateProgressOrState, which write to DownloadDB, send a local broadcast and refresh the shared
 * notification, in that order. startDownloadService registers a Doer with SPIntentService under
 * this class's name and then triggers it; the Doer starts SPDownloadWorker, which pulls items
 * through getPending and runs SPDownloadTask. That task reports its progress back through
 * updateProgressOrState. The notification object and the Doer are static state, each created once
 * on first use.
 */
package com.welvobex.secmobi.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvobex.sslvpn.development.utils.Util;
import com.secure.comm.SPLog;
import com.secure.comm.utils.SPIntentUtil;
import com.secure.sportal.service.SPIntentService;

import java.io.File;
import java.util.Locale;

/**
 * Static entry point for downloads. Tasks are kept in DownloadDB, changes go out as local
 * broadcasts under BROADCAST, and a single notification (NotifyID.DOWNLOAD) mirrors the current task.
 */
public class SPDownloadManager {
	public static final SPLog LOG = SPLog.getLogp("dm");
	public static final String BROADCAST = "msg.download.name";
	public static final String FILED_ACTION = "field.download.action";
	public static final String ACTION_ADD = "action.download.add";
	public static final String ACTION_DELETE = "action.download.delete";
	public static final String ACTION_UPDATE_STATUS = "action.download.update_status";
	public static final String ACTION_UPDATE = "action.download.update";
	public static final String FILED_DATA = "field.download.data";
	public static final String FILED_ID = "field.download.id";
	
	/**
	 * Created on the first notify call and then reused, so create(ctx) runs only once, with the
	 * first caller's context.
	 */
	private static DownloadNotify _notify = null;
	private static Object _lock = new Object();
	/**
	 * Registered once and reused; each later startDownloadService call only re-triggers it.
	 */
	private static SPIntentService.Doer doer = null;

	private SPDownloadManager() { }
	
	/**
	 * FILED_ACTION and FILED_ID are always set, but FILED_DATA only when item is non-null, so
	 * ACTION_DELETE receivers get no item.
	 */
	public static void sendBroadcast(Context ctx, String action, int id, DownItem item) {
		Bundle param = new Bundle();
		param.putString(FILED_ACTION, action);
		param.putInt(FILED_ID, id);
		if (item != null) {
			param.putParcelable(FILED_DATA, item);
		}
		SPIntentUtil.sendLocalBroadcast(ctx, BROADCAST, param);
	}
	
	public static void startDownloadService(Context ctx){

		// SPIntentService routes the action by this class's name to the Doer, which starts the
		// worker with the application context.
		if(doer==null){
			doer = new SPIntentService.Doer(){
				@Override
				public void onHandleIntent(Context context, Intent intent) {
					SPDownloadWorker.startDownload(context.getApplicationContext());
				}
			};
			SPIntentService.putDoer(SPDownloadManager.class.getName(), doer );
		}
	
		// Triggering the action more than once is harmless to the queue, because
		// SPDownloadWorker.startDownload starts a thread only when none exists.
		SPIntentService.performAction(ctx, SPDownloadManager.class.getName(), null);
	}
	
	/**
	 * 根据下载状态更新或取消通知栏
	 * @param ctx
	 * @param item 为空时取消通知
	 * @param message 附加提示信息
	 */
	private static void notify(Context ctx, DownItem item, String message) {
		if (_notify == null) {
			_notify = new DownloadNotify();
			_notify.create(ctx);
		}
		// A null item means the task shown is gone, so the single DOWNLOAD notification is
		// cleared.
		if (item == null) {
			_notify.cancel(DownloadServiceCtrl.NotifyID.DOWNLOAD);
		} else {
			String title = "下载完成";
			String content = "";
			// A cancelled task clears the notification and returns before any intent is built.
			if (item.downstat == DownItem.STAT_CANCEL) {
				_notify.cancel(DownloadServiceCtrl.NotifyID.DOWNLOAD);
				return;
			} else if (item.downstat == DownItem.STAT_ERROR) {
				if (!TextUtils.isEmpty(message))
					content = message+", ";
				content += "请重试";
				title = "下载失败";
			} else if (item.downstat == DownItem.STAT_PAUSE) {
				title = "下载暂停";
				content = item.name;
			} else if (item.downstat == DownItem.STAT_PAUSE) {
				title = "下载已取消";
				content = item.name;
			} else if (item.downstat == DownItem.STAT_OK) {
				content = "" + " " + 100 + "%";
			} else {
				// Reached for any other state, including the -1 passed with plain progress
				// reports; below 100 the title switches to in-progress, at 100 the completed title
				// stays.
				if (item.progress < 100) {
					if (item.progress >= 0) {
						String progressText = item.name + "：" + item.progress + "%";
					}
					if (!TextUtils.isEmpty(message))
						content = message;
					title = "下载中";
				} else {
					content = "" + " " + 100 + "%";
				}
			}
			Intent intent = new Intent();
			intent.putExtra(DownloadServiceCtrl.Param.NOTIFY_ID, DownloadServiceCtrl.NotifyID.DOWNLOAD);
			intent.putExtra(DownloadServiceCtrl.Param.NOTIFY_TITLE, title);
			if (!TextUtils.isEmpty(content)) {
				intent.putExtra(DownloadServiceCtrl.Param.NOTIFY_MSG, content);
			}
			// A negative progress means none is known, so NOTIFY_PROGRESS is left out instead of
			// being sent as -1.
			if (item.progress >= 0) {
				intent.putExtra(DownloadServiceCtrl.Param.NOTIFY_PROGRESS, item.progress);
			}
			// The full item travels under "item" so the notification side can read it.
			Bundle extra = new Bundle();
			extra.putParcelable("item", item);
			intent.putExtra(DownloadServiceCtrl.Param.NOTIFY_EXTRA, extra);
			_notify.notify(intent);
		}
	}

	/**
	 * 恢复设置
	 * @param ctx
	 */
	public static void recovery(Context ctx) {
		LOG.v("SPDownloadManager.recovery");
		// Each method opens its own DownloadDB; nothing is cached between calls.
		DownloadDB db = new DownloadDB(ctx);
		db.recovery();
	}
	
	/**
	 * 加入下载任务
	 * @param ctx
	 * @param url Http地址
	 * @param isResume 是否断点续传
	 */
	public static void add(Context ctx, String url, boolean isResume, SPAddDownloadTask.OnAddListener listener) {
		LOG.v("SPDownloadManager.add url=%s", url);
		// The resume flag is passed to the task as the integer 1 or 0.
		new SPAddDownloadTask(ctx, url, listener).execute(isResume ? 1 : 0);
	}
	
	/**
	 * 删除下载任务，移除队列，删除本地文件
	 * @param ctx
	 * @param id 下载任务ID
	 * @param isResume 是否同时删除已下载完成的本地文件
	 */
	public static void delete(Context ctx, int id, boolean isResume) {
		LOG.v("SPDownloadManager.delete");
		DownloadDB db = new DownloadDB(ctx);
		DownItem item = db.queryDownById(id);
		if (item != null) {
			// stopTask is true only when the worker is running this very id, and only then is the
			// notification, which shows that task, cleared.
			if (SPDownloadWorker.stopTask(id)) {
				notify(ctx, null, "");
			}
			// The row goes first, then the file: a finished item (STAT_OK) keeps its file unless
			// isResume is set, while any unfinished item always loses its partial file.
			db.deleteDownload(id);
			if (isResume || item.downstat != DownItem.STAT_OK)
				new File(item.path_local).delete();
			
			sendBroadcast(ctx, ACTION_DELETE, id, null);
		}
	}

	/**
	 * 删除下载任务，移除队列，删除本地文件
	 * @param ctx
	 * @param url HTTP 下载地址
	 * @param isResume 是否同时删除已下载完成的本地文件
	 */
	public static void deleteByURL(Context ctx, String url, boolean isResume) {
		LOG.v("SPDownloadManager.deleteByURL url=%s", url);
		// The URL is escaped before it is formatted into the WHERE text, since it is inlined in
		// SQL.
		String where = "`url`='%s'";
		where = String.format(Locale.getDefault(), where, DownloadDB.urlFieldEscape(url));
		DownloadDB db = new DownloadDB(ctx);
		// Each match goes through delete, so each one stops its task and sends its own
		// ACTION_DELETE broadcast.
		for (DownItem item : db.queryAll(where)) {
			delete(ctx, item.id, isResume);
		}
	}
	
	public synchronized static boolean resumeDownload(Context ctx, int id) {
		synchronized (_lock) {
			LOG.v("SPDownloadManager.resumeDownload");
			DownloadDB db = new DownloadDB(ctx);
			DownItem item = db.queryDownById(id);
			// Resumes only states other than DOWN, OK and NONE, such as a paused or failed task;
			// it writes state 0 with progress -1 and starts the service so the worker can pick the
			// task up.
			if (item != null && item.downstat != DownItem.STAT_DOWN && item.downstat != DownItem.STAT_OK && item.downstat != DownItem.STAT_NONE) {
				SPDownloadManager.updateProgressOrState(ctx, item.name, id, -1, 0, "");
				startDownloadService(ctx);
				return true;
			}
		    return false;
		}
	}
	
	public synchronized static boolean pauseDownload(Context ctx, int id) {
		synchronized (_lock) {
			LOG.v("SPDownloadManager.pauseDownload");
			DownloadDB db = new DownloadDB(ctx);
			DownItem item = db.queryDownById(id);
			// Only a task that is downloading or not yet started can pause; state 2 is written
			// first, then the task is stopped if the worker is running it.
			if (item != null && (item.downstat == DownItem.STAT_DOWN || item.downstat == DownItem.STAT_NONE)) {
				SPDownloadManager.updateProgressOrState(ctx, item.name, id, -1, 2, "");
				SPDownloadWorker.stopTask(id);
				return true;
			}
			return false;
		}
	}
	/**
	 * 更新下载任务, 成功写入数据库，并且通知
	 * @param ctx
	 * @param item
	 */
	public static void update(Context ctx, DownItem item) {
		LOG.v("SPDownloadManager.update id=%d, state=%d", item.id, item.downstat);
		// playtime is stamped in whole seconds since the epoch, replacing the item's own value.
		item.playtime = (int) (System.currentTimeMillis() / 1000);
		DownloadDB db = new DownloadDB(ctx);
		db.update(item);
		sendBroadcast(ctx, ACTION_UPDATE, item.id, item);
		notify(ctx, item, "");
	}
	
	/**
	 * 更新下载状态, 成功写入数据库，并且通知
	 * @param ctx
	 * @param name
	 * @param id
	 * @param progress
	 * @param downstat
	 * @param message
	 */
	public static void updateProgressOrState(Context ctx, String name, int id, int progress, int downstat, String message) {
		LOG.v("SPDownloadManager.updateProgressOrState name=%s, id=%d, progress=%d, state=%d",
				name, id, progress, downstat);
		// Builds a partial item holding only id, name, playtime, progress and state, so broadcast
		// receivers and the notification see no URL or path.
		DownItem item = new DownItem();
		item.id = id;
		item.name = name;
		item.playtime = (int) (System.currentTimeMillis() / 1000);
		item.progress = progress;
		item.downstat = downstat;
		DownloadDB db = new DownloadDB(ctx);
		db.updateProgressOrState(id, item.playtime, item.progress, downstat);
		sendBroadcast(ctx, ACTION_UPDATE_STATUS, item.id, item);
		notify(ctx, item, message);
		// Once complete, the full row is read again to get auto_open and path_local; only a call
		// with progress 100 opens the file, so a final report sent with -1 does not open it a
		// second time.
		if (item.downstat == DownItem.STAT_OK) {
			// 下载完成后按需自动打开文件
			try {
				item = new DownloadDB(ctx).queryDownById(id);
				if (item.auto_open > 0 && progress == 100) {
					Uri uri = Uri.fromFile(new File(item.path_local));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, Util.getMimeType(uri.toString()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 按照下载时间查询一个待下载的任务
	 * @param ctx
	 * @return
	 */
	public static DownItem getPending(Context ctx) {
		LOG.v("SPDownloadManager.getPending");
		DownloadDB db = new DownloadDB(ctx);
		// Picks rows with duration 0; the ORDER BY puts the earliest downtime first, and queryOne
		// takes one item.
		String where = "`duration`=0 ORDER BY `downtime`";
		DownItem item = db.queryOne(where);
		return item;
	}
}
