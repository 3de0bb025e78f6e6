/*
 * Downloads an APK over HTTPS from the gateway into the app's external files directory, reporting
 * progress and outcome to a Handler through empty messages. Progress and pause/cancel state are
 * shared with UpdateManager through its static fields: on each loop pass this thread writes
 * UpdateManager.progress and reads isPauseDownload and isInterceptDownload. ip, handler and
 * versionInfo are static, so constructing a second instance replaces them for any thread still
 * running. A non-200 response sends UPDATE_SOFT_HTTP_ERR, and an IOException sends
 * UPDATE_SOFT_EXCEPTION.
 */
package com.welvobex.sslvpn.development.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvobex.sslvpn.development.model.VersionInfo;
import com.welvobex.sslvpn.development.services.UpdateManager;
import com.welvobex.sslvpn.development.tool.Constants;
import com.welvobex.sslvpn.development.tool.MessageFlag;
import com.welvobex.sslvpn.development.tool.TrustAllSocket;
import com.secure.PLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;


/**
 * 下载软件包的线程
 *
 */
public class DownLoadApkThread extends Thread {
	
	private static String ip;
	
	private static Handler handler;
	
	private static VersionInfo versionInfo;
	private String port;
	
	private Context context;
	
	//构造函数
	public DownLoadApkThread(String ip, String port, Handler handler, VersionInfo versionInfo, Context context){
		DownLoadApkThread.ip = ip;
		DownLoadApkThread.handler = handler;
		DownLoadApkThread.versionInfo = versionInfo;
		this.port = port;
		this.context = context;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		// The apk is saved directly in the app-specific external directory under the name taken
		// from versionInfo.
		String savePath = context.getExternalFilesDir(null).getAbsolutePath();
		String fileName =  savePath + "/" +versionInfo.getApkName();
		try {
			File file = new File(savePath);
			if (!file.exists()) {
				// 创建目录
				boolean mkdirs = file.mkdirs();
				PLog.i("info "+mkdirs);
			}
			
			// The address is https, the gateway ip and port, then the Constants.VPN_SOFTWARE path
			// with the apk name appended.
			String _url = "https://" + ip + ":" + port + Constants.VPN_SOFTWARE + versionInfo.getApkName();
			URL url = new URL(_url);
			// This replaces the process-wide default factory, so it applies to every
			// HttpsURLConnection opened afterwards, not only this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(TrustAllSocket.getSSLSocketFactory());  
			
			HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
			httpsCon.setConnectTimeout(10000);
			httpsCon.setRequestMethod("GET");
			httpsCon.connect();
			
			int code = httpsCon.getResponseCode();
			if (code == 200) {
				// getContentLength returns -1 when the server sends no length, and progress is
				// computed from this value.
				int all_size = httpsCon.getContentLength();
				int size_now = 0;
				InputStream is = httpsCon.getInputStream();
				file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				
				byte[] bt = new byte[1024];
				int len = 0;
				Boolean printPauseLog = false;
				Boolean printResumeLog = false;
				
				PLog.d("sslvpnlog user begin download apk thread!");
				
				// 暂停时不读取数据，读到长度<=0视为下载完成
				do {
					// While paused, the loop keeps polling the flag without reading or sleeping
					// until the download resumes or is cancelled.
					if(UpdateManager.isPauseDownload) {
						if(!printPauseLog) {
							PLog.d("sslvpnlog user pause download app!");
							printPauseLog = true;
							printResumeLog = true;
						}
					} else {
						if(printResumeLog) {
							PLog.d("sslvpnlog user resume download app!");
							printResumeLog = false;
						}
						
						len = is.read(bt);
						size_now += len;
						//发送当前下载进度
						UpdateManager.progress = (int) (((float) size_now / all_size) * 100);
						handler.sendEmptyMessage(MessageFlag.UPDATE_SOFT_ING);

						if(len > 0) {
							fos.write(bt, 0, len);
						} else {
							handler.sendEmptyMessage(MessageFlag.UPDATE_SOFT_FINISH);
							PLog.d("sslvpnlog send message UPDATE_SOFT_FINISH!");
							break;
						}
					}
				} while (!UpdateManager.isInterceptDownload);
				PLog.d("sslvpnlog exit DownLoadApkThread while loop!");
				fos.close();
			} else {
				handler.sendEmptyMessage(MessageFlag.UPDATE_SOFT_HTTP_ERR);
			}
			PLog.d("downloadApk download apk url is " + _url);
		} catch (IOException e) {
			handler.sendEmptyMessage(MessageFlag.UPDATE_SOFT_EXCEPTION);
			e.printStackTrace();
		}
		
		PLog.d("sslvpnlog exit DownLoadApkThread!");
	}

}
