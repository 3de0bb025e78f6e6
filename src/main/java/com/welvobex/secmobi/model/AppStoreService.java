/*
 * Background service that listens for package install, replace and removal events through
 * SPAppReceiver and records the affected package names in shared lists in PublicData. start and
 * stop go through the application context, and failures are only logged. The listener is
 * registered in onCreate and removed in onDestroy, so events are recorded only while the service
 * is running. After each event it sends the "appstore.updateui" broadcast so screens can refresh
 * from the updated lists.
 */
package com.welvobex.secmobi.model;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;
import com.secure.comm.app.SPAppReceiver;

public class AppStoreService extends Service {
	
	public static void start(Context context) {
		Context app_context = context.getApplicationContext();
		Intent intentService = new Intent(app_context, AppStoreService.class);
		try {
			// Any exception from starting the service is logged and swallowed, so callers get no
			// sign that the start failed.
			app_context.startService(intentService);
		} catch (Exception e) {
			PLog.d(e.toString());
		}
	}
	
	public static void stop(Context context) {
		Context app_context = context.getApplicationContext();
		Intent intentService = new Intent(app_context, AppStoreService.class);
		try {
			app_context.stopService(intentService);
		} catch (Exception e) {
			PLog.d(e.toString());
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		PLog.d("onCreate");

		// Paired with removeListener in onDestroy; without that, the receiver would keep a
		// reference to a destroyed service.
		SPAppReceiver.addListener(appListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PLog.d("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PLog.d("onDestroy");
		SPAppReceiver.removeListener(appListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means components cannot bind to this service; it only runs when started.
		return null;
	}
	
	SPAppReceiver.OnAppChangedListener appListener = new SPAppReceiver.OnAppChangedListener() {

		@Override
		public void onAppChanged(int action, String pkgname) {
			// Only additions and removals set needReloadLocalApp; a replaced package keeps the
			// same set of installed apps, so it only goes into the update list.
			if (action == 1) { // ACTION_APP_ADDED
				PLog.d("receive ACTION_APP_ADDED broadcast, pkgname:" + pkgname);
				add2InstallCache(pkgname);
				PublicData.needReloadLocalApp = true;
			} else if (action == 2) { // ACTION_APP_REPLACED
				PLog.d("receive ACTION_APP_REPLACED broadcast, pkgname:" + pkgname);
				add2UpDateCache(pkgname);
			} else if (action == 4) { // ACTION_APP_REMOVED
				PLog.d("receive ACTION_APP_REMOVED broadcast, pkgname:" + pkgname);
				add2UnInstallCache(pkgname);
				PublicData.needReloadLocalApp = true;
			}
			
			/* 发广播通知更新界面 */
			Intent mintent = new Intent();
			mintent.setAction("appstore.updateui");
	        getApplicationContext().sendBroadcast(mintent);
		}

		@Override
		public int getAction() {
			// 监听添加、替换和删除 (1 | 2 | 4)
			return 7;
		}
		
	};
	
	/**
	 * The contains check keeps each package in installCacheList at most once; only a first-time
	 * addition also queues it for quick launch.
	 */
	private void add2InstallCache(String pkgname) {
		if(!PublicData.installCacheList.contains(pkgname)){
			PLog.d(pkgname+": added to installCacheList");
			PublicData.installCacheList.add(pkgname);
			PublicData.quickLanuchCacheList.add(pkgname);
		}
	}
	    
	/**
	 * A package removed twice is recorded once.
	 */
	private void add2UnInstallCache(String pkgname) {
		if(!PublicData.unInstallCacheList.contains(pkgname)){
			PLog.d(pkgname+": added to unInstallCacheList");
			PublicData.unInstallCacheList.add(pkgname);
		}
	}
	    
	private void add2UpDateCache(String pkgname) {
		if(!PublicData.updateCacheList.contains(pkgname)){
			PLog.d(pkgname+": added to updateCacheList");
			PublicData.updateCacheList.add(pkgname);
		}
	}

}
