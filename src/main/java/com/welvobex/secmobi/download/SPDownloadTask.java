/*
 * Downloads one DownItem over HTTP and can resume a partial file. executeOnce reads the byte count
 * already on disk, asks the server to start from that offset, and names and creates the local file
 * when none exists yet. It then writes block after block through readBlock. execute wraps
 * executeOnce in a retry loop and reports the start and final state through SPDownloadManager.
 * stop may be called from another thread: it clears mRunning and closes the stream, and both the
 * retry loop and the read loop check that flag.
 */
package com.welvobex.secmobi.download;

import android.content.Context;
import android.text.TextUtils;

import com.welvobex.sslvpn.development.utils.Util;
import com.secure.PLog;
import com.secure.comm.net.SPHttpClient;
import com.secure.comm.net.SPHttpResponse;
import com.secure.comm.utils.SPFileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SPDownloadTask {
	private Context mContext = null;
	private DownItem mItem;
	private SPHttpResponse mHttpRsp = null;
	/**
	 * Shared between the thread running execute and whatever thread calls stop.
	 */
	private AtomicBoolean mRunning = new AtomicBoolean();
	/**
	 * Bytes already in the local file, which is also the offset where the next block is written.
	 */
	private long mRecvTotal;
	private String mErrorMessage;
	public SPDownloadTask(Context ctx, DownItem item) {
		mContext = ctx;
		mItem = item;
	}
	
	public DownItem item() {
		return mItem;
	}
	
	/**
	 * The stream is closed on a separate thread so the caller does not block. A pending read
	 * then throws, or the loop sees the stop between reads; either way executeOnce records state 2.
	 */
	public void stop() {
		mRunning.set(false);
		new Thread() {
			@Override
			public void run() {
				release();
			}
		}.start();
	}
	
	public void execute() {
		mRunning.set(true);
		// Marks the item as downloading in the database and notification before the first attempt,
		// with progress -1 for unknown.
		mItem.downstat = DownItem.STAT_DOWN;
		SPDownloadManager.updateProgressOrState(mContext, mItem.name, mItem.id, -1, mItem.downstat, "");
		// 下载失败时自动重试
		for (int i = 3; ; i--) {
			SPDownloadManager.LOG.v("SPDownloadTask.execute tryTimes=%d", i);
			// Waits one second before each retry, but not before the first attempt.
			if (i < 3) {
				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {}
			}
			// Closes any stream left open by the previous attempt.
			release();
			if (mRunning.get()) {
				executeOnce();
			}
			if (!mRunning.get() || i <= 0 || mItem.downstat != DownItem.STAT_ERROR) {
				break;
			}
		}
		// The final state goes out with progress -1, so the auto-open in updateProgressOrState
		// does not fire again.
		SPDownloadManager.updateProgressOrState(mContext, mItem.name, mItem.id, -1, mItem.downstat, mErrorMessage);
		release();
		return;
	}
	
	private void executeOnce() {
		mRecvTotal = 0;
		// Resumes only when the size and path are both known; for example, filesize 1000 with 400
		// bytes on disk asks for data from offset 400.
		if (mItem.filesize > 0 && !TextUtils.isEmpty(mItem.path_local)) {
			File file = new File(mItem.path_local);
			if (file.exists()) {
				mRecvTotal = file.length();
			}
		}
		SPDownloadManager.LOG.v("Download URL: %s", mItem.url_media);
		mHttpRsp = SPHttpClient.download(mItem.url_media, 0, mRecvTotal, mItem.filesize);
		if (mHttpRsp == null || mHttpRsp.conn == null) {
			mItem.downstat = DownItem.STAT_ERROR;
			return;
		}
		try {
			SPDownloadManager.LOG.v("url='%s', filesize=%d", mItem.url_media, mHttpRsp.contentLength);
			// First run: the name comes from the server, or else from the last URL segment, with
			// quotes replaced by '-'; the new path, name and size are stored and broadcast through
			// update.
			if (TextUtils.isEmpty(mItem.path_local)) {
				String remotename = mHttpRsp.filename;
				if (TextUtils.isEmpty(remotename)) {
					remotename = Util.getUTF8String(mItem.url_media);
					int nIn = remotename.lastIndexOf("/");
					remotename = remotename.substring(nIn+1);
				}
				remotename = remotename.replace('\'', '-');
				mItem.path_local = createLocalFile(remotename);
				mItem.name = mItem.path_local.substring(mItem.path_local.lastIndexOf("/")+1);
				mItem.filesize = Math.max(0, mHttpRsp.contentLength);
				SPDownloadManager.update(mContext, mItem);
			}
			if (SPFileUtil.isFileValid(mItem.path_local)) {
				throw new IllegalArgumentException();
			}
			File file = new File(mItem.path_local);
			// With no known size there is nothing to check a resume point against, so the file is
			// emptied and written from the start.
			if (mItem.filesize < 1) {
				file.delete();
				file.createNewFile();
				mRecvTotal = 0;
			}
			byte[] data = new byte[100 * 1024];
			InputStream inputStream = mHttpRsp.conn.getInputStream();
			while (mRunning.get()) {
				if (!readBlock(inputStream, file, data))
					break;
			}
			// Leaving the loop while still downloading means stop was called, so the state becomes
			// paused.
			if (mItem.downstat == DownItem.STAT_DOWN)
				mItem.downstat = DownItem.STAT_PAUSE;
		} catch (Exception e) {
			// An exception after stop comes from the closed stream and counts as a pause;
			// otherwise it is an error, which the retry loop in execute acts on.
			if (mRunning.get()) {
				SPDownloadManager.LOG.i(e);
				mItem.downstat = DownItem.STAT_ERROR;
			} else {
				mItem.downstat = DownItem.STAT_PAUSE;
			}
		}
	}
	
	/**
	 * Returns true only while the state stays DOWN; each block reopens the file in "rwd" mode and
	 * writes at mRecvTotal.
	 */
	private boolean readBlock(InputStream in, File file, byte[] data) throws Exception {
		int len = in.read(data);
		if (len > 0) {
			RandomAccessFile newFile = new RandomAccessFile(file, "rwd");
			newFile.seek(mRecvTotal);
			newFile.write(data, 0, len);
			newFile.close();
			mRecvTotal += len;
			if (mItem.filesize > 0) {
				if (mRecvTotal >= mItem.filesize) {
					mItem.progress = 100;
					mItem.downstat = DownItem.STAT_OK;
					SPDownloadManager.updateProgressOrState(mContext, mItem.name, mItem.id, mItem.progress, mItem.downstat, "");
				} else {
					int progress = 0;
					if (mItem.filesize > 0)
						progress = (int) ((mRecvTotal * 100 / mItem.filesize) & 0xff);
					if (progress != mItem.progress) {
						mItem.progress = progress;
						SPDownloadManager.updateProgressOrState(mContext, mItem.name, mItem.id, mItem.progress, -1, "");
					}
				}
			}
		} else if (len == -1) {
			// End of stream counts as success when the size is unknown or has been reached;
			// otherwise it is an error, which execute retries.
			if (mItem.filesize < 1 || mRecvTotal >= mItem.filesize) {
				mItem.progress = 100;
				mItem.downstat = DownItem.STAT_OK;
				SPDownloadManager.updateProgressOrState(mContext, mItem.name, mItem.id, mItem.progress, mItem.downstat, "");
			} else {
				mItem.downstat = DownItem.STAT_ERROR;
			}
		}
		return mItem.downstat == DownItem.STAT_DOWN;
	}
	
	/**
	 * Closing failures are logged and ignored, since this also runs after the stream may already
	 * be closed.
	 */
	private void release() {
		if (mHttpRsp != null && mHttpRsp.conn != null) {
			try {
				mHttpRsp.conn.getInputStream().close();
			} catch (Exception e) {
				SPDownloadManager.LOG.v(e);
			}
		}
	}

	/**
	 * Strips any directory part, splits the extension at the last dot and adds _1, _2 and so on
	 * until the name is free, so if report.pdf exists the result is report_1.pdf; errors are
	 * logged and the path is still returned.
	 */
	private String createLocalFile(String filename) throws Exception {
		String ext = "";
		filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
		String path = SPFileUtil.getSdCardPath()+"/SecWorldDownloads/";
		int idx = filename.lastIndexOf(".");
		if (idx != -1) {
			path = path + filename.substring(0, idx);
			ext = filename.substring(idx);
		} else {
			path = path + filename;
		}
		String path1 = path+ext;
		try {
			if (SPFileUtil.isFileValid(path1)) {
				throw new IllegalArgumentException();
			}
			// 文件已存在时追加序号
			for (int i = 0; new File(path1).exists(); i++) {
				path1 = String.format(Locale.getDefault(), "%s_%d%s", path, i+1, ext);
			}
			if (SPFileUtil.isFileValid(path1)) {
				throw new IllegalArgumentException();
			}
			SPDownloadManager.LOG.v("SPDownloadTask.createLocalFile: %s", path1);
			new File(path1).getParentFile().mkdirs();
			new File(path1).createNewFile();
		} catch (Exception e) {
			PLog.e("createLocalFile args error : "+e.toString());
		}
		return path1;
	}
}
