/*
 * A single background thread that works through pending downloads one at a time. startDownload
 * creates and starts it only when no instance exists. run executes each pending item on this
 * thread and, once none remain, clears _instance so a later start creates a fresh thread. stopTask
 * and terminal reach the current task through _instance.
 */
package com.welvobex.secmobi.download;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class SPDownloadWorker extends Thread {
	private AtomicBoolean mRunning = new AtomicBoolean();
	private SPDownloadTask mTask = null;
	private Context mContext;

	private SPDownloadWorker() { }
	
	public synchronized static void startDownload(Context ctx) {
		if (_instance == null) {
			_instance = new SPDownloadWorker();
			_instance.mContext = ctx;
			_instance.start();
		}
	}
	
	public synchronized static boolean stopTask(int id) {
		if (_instance != null && _instance.mTask != null && _instance.mTask.item().id == id) {
			_instance.mTask.stop();
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		mRunning.set(true);
		while (mRunning.get()) {
			DownItem item = SPDownloadManager.getPending(mContext);
			if (item != null) {
				mTask = new SPDownloadTask(mContext, item);
				mTask.execute();
				try {
					sleep(200);
				} catch (Exception e) {
				}
			} else {
				// With no pending item the loop ends, and run then clears _instance.
				mRunning.set(false);
			}
		}
		_instance = null;
	}
	
	public static void terminal() {
		SPDownloadWorker worker = _instance; // the thread may clear _instance meanwhile
		if (worker != null) {
			worker.mRunning.set(false);
			if (worker.mTask != null)
				worker.mTask.stop();
		}
	}
	
	private static SPDownloadWorker _instance ;
}
