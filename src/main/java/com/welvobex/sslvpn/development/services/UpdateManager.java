/*
 * Checks a VPN gateway for a newer client build, then downloads and installs it. isNeedUpdate
 * fetches sslvpn-version.xml from the gateway, compares its version code with the installed one
 * and stores the parsed VersionInfo in the static mVersionInfo. The download starters hand that
 * object to a DownLoadApkThread, and installApk later reads the APK name from it, so a successful
 * check must come first. isNeedReplace runs a separate version-name comparison against
 * android-version.xml. Static flags carry the user's choices from the dialogs, and installApk
 * stops early once a download has been intercepted.
 */
package com.welvobex.sslvpn.development.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.esg.common.utils.NetUtil;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.model.VersionInfo;
import com.welvobex.sslvpn.development.thread.DownLoadApkThread;
import com.welvobex.sslvpn.development.tool.MessageFlag;
import com.welvobex.sslvpn.development.tool.TrustAllSocket;
import com.welvobex.sslvpn.development.utils.Util;
import com.welvobex.sslvpn.development.utils.XMLParserUtil;
import com.secure.PLog;
import com.secure.comm.net.SPHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;


/**
 * 客户端检查更新后台类
 */
public class UpdateManager {
	/**
	 * Last version info fetched from the gateway; null until a check succeeds, and replaced by
	 * each later check in isNeedUpdate, even one that fails.
	 */
	private static VersionInfo mVersionInfo;
	/**
	 * Set by isNeedUpdate, true only when the gateway reports version code 26.
	 */
	public static boolean sealMask;
	public static boolean isCanceUpdateSoft;// 取消应用安装
	public static boolean isCancelMustUpdate;// 取消强制更新弹框
	/**
	 * Volatile, so a value written on the UI thread by the cancel button is seen by other threads;
	 * while true, installApk returns without installing.
	 */
	public static volatile boolean isInterceptDownload;// 拦截安装包下载
	public static int progress; // 下载包下载进度
	/**
	 * Cleared by both buttons of the cancel dialog and by showReplaceAppDialog.
	 */
	public static volatile boolean isPauseDownload;
	public static boolean isCancelDownloadPIC;
	public static boolean isCancelDownloadBG;
	/**
	 * 通过服务器上的版本XML文件检测是否需要更新，返回更新信息；获取不到版本信息时返回null
	 */
	public static Map<String, Object> isNeedUpdate(Context context, VersionInfo nowVerviod,
												   String despString, String port) {
		VersionInfo versionInfo = null;
		// The default path fetches through HttpsURLConnection in getVersionInfoFromServer; the
		// isOemGM path fetches the same file as text with SPHttpClient and parses that string.
		if(!GlobalApp.isOemGM()) {
			versionInfo = getVersionInfoFromServer(despString, port);
		}else {
			String url = "https://" + despString +":" + port + "/download/mobile/software/sslvpn-version.xml";
			PLog.i("[portal]  oem gm request versionInfo from "+url);
			String versioninfoXML = SPHttpClient.getPage(url);
			if(!TextUtils.isEmpty(versioninfoXML)){
				versionInfo = XMLParserUtil.getUpdateInfo(null,versioninfoXML);
			}else {
				PLog.e("[portal]  SPHttpClient.getPage error: " + url);
			}
		}
		
		// Stored even when null, so a failed check clears any earlier version info.
		mVersionInfo = versionInfo;
		boolean isNeedUpdate = false;
		if(versionInfo != null){
			try {
				int versionCode = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 16384).versionCode;
				int  serverVersionCode = versionInfo.getVersionCode();

				PLog.i("[portal]  gateway app["+versionInfo.package_name_gateway+"] version is " + serverVersionCode
						+", local app["+Util.getPackageName(context)+"] version is " + versionCode );
				if(serverVersionCode == 26){
					sealMask = true;
				}else{
					sealMask = false;
				}
				// Worked cases: server 28 with local 30 means no update, and server 28 with local
				// 27 means update; a server code below 26, e.g. 25 with local 30, always asks for
				// an update because this test needs the server code to be at least 26.
				if(versionCode >= serverVersionCode && serverVersionCode >= 26){
					PLog.w("LocalVersionCode >= serverVersionCode && serverVersionCode >= 26. so don't update!");
				}else if(serverVersionCode == 26 && versionCode == 27){
					PLog.w("server version is seal and client version is darwin. so don't update!");
				}else{
					isNeedUpdate = true;
				}

			} catch (PackageManager.NameNotFoundException e) {
				// Here isNeedUpdate stays false, so the map below reports isUpdate 0.
				PLog.i("error " + e.getMessage());
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// The check applies only when the gateway names no package or names this app's
			// package; otherwise the map holds just isUpdate 0 with no versionInfo key, so callers
			// must not assume that key exists.
			if(versionInfo != null && (TextUtils.isEmpty(versionInfo.package_name_gateway)
										|| Util.getPackageName(context).equals(versionInfo.package_name_gateway))){

				if (!isNeedUpdate) {
					map.put("isUpdate", 0);
				} else {
					// When an update is needed, the gateway's own isUpdate value is passed through
					// instead of a fixed value.
					map.put("isUpdate", versionInfo.getIsUpdate());
				}
				map.put("versionInfo", versionInfo);
				// A null message becomes an empty string, so callers can show it directly.
				map.put("upgradeMsg",
						versionInfo.getUpdateMessage() != null ? versionInfo
								.getUpdateMessage() : "");
			}else {
				PLog.e("sslvpnlog gateway app package info is not match, do not check update!");
				map.put("isUpdate", 0);
			}

			return map;
		}else{
			PLog.e("sslvpnlog can not get version info from vpn server!");
		}
		// Null, not an empty map, signals that no version info could be fetched.
		return null;
	}

	/**
	 * 检测是否需要更新应用，服务器版本名与本地不一致时才需要更新
	 */
	public static Boolean isNeedReplace(Context context, String ip, String port) {
		boolean isApkNeedUpdate = false;
		String name = getVersionNameFromServer( ip, port);
		String MyVersionName = context.getResources().getString(R.string.client_version_name);
		if (name!=null) {
			PLog.i("sslvpnlog get versionName for vpn = "+name);
			PLog.i("sslvpnlog","my versionName = " + MyVersionName);
			// Any difference counts, so a server name older than the local one also asks for a
			// replacement; a null name from the server gives false.
			if (!MyVersionName.equals(name)) {
				isApkNeedUpdate = true;
			}
		}else{
			PLog.e("sslvpnlog can not get  androidVersionName for VPN!");
		}
		
		return isApkNeedUpdate;
	}
	
	/**
	 * 从指定vpn服务器获取安卓应用版本号
	 */
	private static String getVersionNameFromServer(String ip, String port) {
		try {
			// Sets the default factory for every HttpsURLConnection opened later in the process,
			// not only this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(TrustAllSocket.getSSLSocketFactory());
			String serverUrl = "https://" + ip + ":" + port
					+ "/download/mobile/software/android-version.xml";
			URL url = new URL(serverUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			// Only the connect phase is limited, to 3 seconds; a reply other than 200 falls
			// through to null.
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				return XMLParserUtil.getUpdateName(is);
			}
		} catch (IOException ex) {
			PLog.e( "sslvpnlog getVersionNameFromServer Error:"+ex.toString());
		}
		
		return null;
	}

	private static VersionInfo getVersionInfoFromServer(
			String despString, String port) {
		try {
			HttpsURLConnection.setDefaultSSLSocketFactory(TrustAllSocket.getSSLSocketFactory());
			
			// Only this path reformats an IPv6 literal through NetUtil before it goes into the URL
			// host.
			if(NetUtil.isValidIPv6(despString)){
				despString = NetUtil.toIPv6format(despString);			
			}

			String verionXMLURL = "https://" + despString + ":" + port
					+ "/download/mobile/software/sslvpn-version.xml";
			PLog.v("get versionInfo from " + verionXMLURL);

			URL url = new URL(verionXMLURL);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestMethod("GET");
			
			VersionInfo versionInfo = null;
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				versionInfo = XMLParserUtil.getUpdateInfo(is,"");
				mVersionInfo = versionInfo;
				return versionInfo;
			}
		} catch (SocketTimeoutException e){
			// Timeouts are logged; any other exception also ends in null.
			PLog.v("socket Timeout " + e.getMessage());
		}catch (Exception e) {		
			e.getMessage();
		}
		return null;
	}

	public static void isCancelMustUpdate(final Context context, final ProgressDialog progressDialog,
			final DialogInterface dia, final Boolean isFinishDownLoad) {
		// Reset before the dialog opens, so it reads true only after the user picks the cancel
		// button here.
		isCancelMustUpdate = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so back presses and outside taps can't close it; one of the two buttons
		// must be chosen.
		builder.setCancelable(false);
		builder.setTitle(context.getString(R.string.warning));
		builder.setMessage(context.getString(R.string.version_dismatch));
		builder.setPositiveButton(context.getString(R.string.update_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes both this dialog and the caller's dialog and sets
						// isInterceptDownload, which makes installApk skip the install.
						isPauseDownload = false;
						dia.dismiss();
						isCancelMustUpdate = true;
						dialog.dismiss();
						isInterceptDownload = true;
					}
				});
		builder.setNegativeButton(context.getString(R.string.update_continue),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isPauseDownload = false;
						// Continue shows the progress dialog again only while the download is
						// unfinished.
						if (!isFinishDownLoad)
							progressDialog.show();
					}
				});
		builder.show();
	}

	public static void showDownloadDialog(final DownLoadApkThread downLoadApkThread,
			final ProgressDialog progressDialog, Context context, Handler mHandler,String ip,String port) {
		// Without mounted external storage, the handler gets UPDATE_SOFT_NO_SDKARD and neither the
		// dialog nor the thread is started.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			mHandler.sendEmptyMessage(MessageFlag.UPDATE_SOFT_NO_SDKARD);
			return;
		}
		progressDialog.setProgress(0);
		progressDialog.show();
		// Starts a new thread with mVersionInfo and the application context; unlike
		// showReplaceAppDialog, the pause and intercept flags are left as they are.
		DownLoadApkThread downLoad = new DownLoadApkThread(ip, port,
				mHandler, mVersionInfo, context.getApplicationContext());
		downLoad.start();
	}
	/**
	 * 换包提示框
	 * @param downLoadApkThread
	 * @param progressDialog
	 * @param context
	 * @param mHandler
	 */
	public static void showReplaceAppDialog(final DownLoadApkThread downLoadApkThread,
										 final ProgressDialog progressDialog,
										 Context context,
										 Handler mHandler,
										 String ip, String port) {
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			mHandler.sendEmptyMessage(MessageFlag.UPDATE_SOFT_NO_SDKARD);
			return;
		}
		String replaceText = context.getResources().getString(R.string.replace_app);
		progressDialog.setMessage(replaceText);
		progressDialog.setProgress(0);
		progressDialog.show();
		// Clearing both flags keeps an earlier cancel from making installApk skip this install.
		isPauseDownload = false;
		isInterceptDownload = false;
		DownLoadApkThread downLoad = new DownLoadApkThread(ip, port, mHandler, mVersionInfo, context.getApplicationContext());
		downLoad.start();
	}
	public static void installApk(Context context) {
		if (isInterceptDownload)
			return;
		// The APK is expected in the app's external files directory under the name from
		// mVersionInfo, so an update check must have set it first.
		String appFileName = context.getExternalFilesDir(null).getAbsolutePath()
				+ "/" + mVersionInfo.getApkName();
		File appFile = new File(appFileName);
		if (!appFile.exists()) {
			PLog.e("sslvpnlog file:"+appFileName+" is no exists!");
			return;
		}
		
		PLog.i("[portal] phone sdk is " + Build.VERSION.SDK_INT );

		Uri uri;
		// From API 24 a file URI can't be handed to another app, so the file goes through a
		// FileProvider whose authority must match the provider declared for the app, and the
		// installer is granted read access.
		if (Build.VERSION.SDK_INT >= 24) {// android7.0
			// 7.0系统适配

			/* 兼容android7.0的包升级 */
			uri = FileProvider.getUriForFile( context, "com.welvobex.connectmini.fileProvider", appFile);
			Intent aIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			aIntent.setData(uri);
			aIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(aIntent);
		} else {
			// Older releases accept a plain file URI; NEW_TASK lets the installer start from a
			// context that is not an activity.
			uri = Uri.fromFile(new File(appFile
					.getAbsolutePath().toString()));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
		PLog.i("[portal]   updateApp uri is => "+uri.toString());
	}
}
