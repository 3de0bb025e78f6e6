/*
 * Fetches the app-store catalogue from the gateway and works out, for each entry, whether it is
 * installed and whether it needs an update. doWork clears the shared store and launcher lists,
 * then starts StoreListAsyncTask, which queries the gateway off the UI thread. On success
 * onPostExecute fills the store list and launcher list, starts installStatusTask and reports
 * TaskAppListSuccess. installStatusTask rebuilds the local app list and path map, marks each store
 * item, and reports TaskAppStatusSuccess with a flag that is true if any item is missing or out of
 * date.
 */
package com.welvobex.secmobi.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.esg.common.base.log;
import com.welvobex.secmobi.frag.AppStoreFragment;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.comm.utils.SPSystemUtil;
import com.secure.sportal.entry.SPAppInfo;
import com.secure.sportal.gateway.GatewayAgentAppstore;
import com.secure.sportal.gateway.msg.GatewayRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppStoreThread {
	/**
	 * Any installed package whose name contains this string is left out of the local app list and
	 * path map, so it never counts as installed.
	 */
	private static final String WANGSHEN = "com.welvobex.sslvpn";
	private Context mContext;
	private List<SPAppInfo> appInfos = null;
	private AppstoreList storeList = null;
	/**
	 * Static, so every instance shares it; each status run replaces it with a fresh copy of the
	 * store list.
	 */
	private static List<AppstoreItem> appStoreList;
	private IAppStoreThread iAppStoreThread = null;
	
	/**
	 * Shares the fragment's static store list when one exists; if it is null, doWork creates a
	 * list held only by this instance.
	 */
	public AppStoreThread(IAppStoreThread iAppStoreThread,  Context context) {
		this.mContext = context.getApplicationContext();
		this.storeList = AppStoreFragment.storeList;
		this.iAppStoreThread = iAppStoreThread;
	}
	
	private void addApp2StoreList(){
		if(storeList == null){
			storeList = new AppstoreList();
		}
		// 将appinfos转换成appstoreList
		log.d("appList size is "+appInfos.size());
		for(int i=0; i<appInfos.size();i++){
			SPAppInfo info = appInfos.get(i);
			log.d("add pkgName to storeList:"+info.pkgname);
			AppstoreItem item = new AppstoreItem();; // 把列表中的每个apk信息存放到AppstoreItem类
			// The id is the item's position in the gateway response, so it restarts at 0 on every
			// fetch.
			item.appid = i;
			item.pkgname = info.pkgname;
			item.title = info.title;
			item.version = info.version;
			item.mtime = info.mtime;
			item.comment = info.comment;
			item.filesize = info.filesize;
			item.iconfile = info.iconfile;
			item.appfile = info.appfile;
			item.downloads = info.downloads;
			item.pubtime = info.pubtime;
			
			AppLauncher appLauncher = null;
			// A launcher entry is made only for packages with at least one launcher, so openApp
			// finds no entry for the others.
			if (info.launchers.size() >= 1) {
				appLauncher = new AppLauncher();
				appLauncher.pkgname = info.pkgname;
				PublicData.appLauncherList.add(appLauncher);
			}
			// This loop runs only when the size check above has created appLauncher.
			for (int x = 0; x < info.launchers.size(); x++) {
				appLauncher.addLauncher(info.launchers.get(x).label, info.launchers.get(x).clsname);
			}
			
			storeList.addItem2AppList(item);
		}
	}
	
	/**
	 * Both lists are cleared before the query so repeated refreshes do not pile up duplicate items
	 * and launchers.
	 */
	public void doWork(){
		if(storeList == null){
			storeList = new AppstoreList();
		}
		
		if(storeList.getAppstore() != null){
			storeList.getAppstore().clear(); // 清除appstore列表缓存
		}
		
		if (PublicData.appLauncherList == null) {
			PublicData.appLauncherList = new ArrayList<AppLauncher>();
		} else {
			PublicData.appLauncherList.clear();
		}
		
		new StoreListAsyncTask().execute();
	}
	
	private class StoreListAsyncTask extends AsyncTask<String, String, Boolean> {

		// 后台运行的方法，可以运行非UI线程
		@Override
		protected Boolean doInBackground(String... arg0) {
			if(PublicData.userData == null){
				log.e("userdata is null");
				return false;
			}
			
			log.d("get appstore list "+PublicData.userData.getIp()+":"+PublicData.userData.getPort());
			
			try {
				// Uses the logged-in user's gateway address, port and login ticket, passing empty
				// strings for the other two arguments.
				GatewayRsp rsp = GatewayAgentAppstore.queryAppList(
					PublicData.userData.getIp(),
					PublicData.userData.getPort(), 
					"",
					PublicData.userData.getLoginResponse().getStringTicket(),
					"");
				// On an exception appInfos keeps whatever it held before, which is null for a new
				// instance, and the null check below then reports failure.
				appInfos = (List<SPAppInfo>) rsp.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(appInfos != null){
				return true;
			}else{
				return false;
			}
		}
	 
		// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
		// 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户.
		@Override
		protected void onPostExecute(Boolean result) {
			log.d("StoreListAsyncTask onPostExecute");
			// The loading flag is cleared on both success and failure, so the fragment can start
			// another load.
			AppStoreFragment.isloading = false;
			if(!result){
				log.e("get appstore list error");
				return;
			}
			// The store list must be filled before updateAppStatus, because the status task copies
			// it and returns false when it is empty.
			addApp2StoreList(); // 添加到appstore列表中
			updateAppStatus();
			if(iAppStoreThread != null){
				iAppStoreThread.TaskAppListSuccess();
			}
		};
	}
	
	
	private void updateAppStatus(){
		new installStatusTask().execute();
	}
	
	private class installStatusTask extends AsyncTask<String, String, Boolean> {
		
		/**
		 * Stays false only when every item is installed and up to date.
		 */
		boolean showRedPot = false;
		@Override
		protected Boolean doInBackground(String... arg0) {
			log.d("installStatusTask  doInBackground");
			// 更新程序已安装状态
			AppStoreThread.getLocalAppInfos(mContext);
			// getLocalAppInfos runs first so that isAppInstalled looks up a freshly built
			// appSourceDirMap.
			// A copy: a refresh may clear the shared list on the UI thread meanwhile.
			appStoreList = storeList.getAppstore() == null ? null : new ArrayList<>(storeList.getAppstore());
			if(appStoreList == null){
				log.d("appStoreList is null");
				return false;
			}
			if(appStoreList.size() == 0){
				log.d("appStoreList size is 0");
				return false;
			}
			showRedPot = false;
			for (int m = 0; m < appStoreList.size(); m++) {
				AppstoreItem item = appStoreList.get(m);
			    item.isInstalled = isAppInstalled(item);
		    	if(item.isInstalled){
		    	    // The package time is divided by 1000 before it is compared with the gateway
		    	    // mtime; for example 1,500,000 becomes 1,500.
		    	    item.app_pkg_mtime = SPSystemUtil.getAppPackTimeOfApkFile(item.sourceDir);
		    	    item.app_pkg_mtime /= 1000;
		    	}else{
		    		item.app_pkg_mtime = 0L;
		    		showRedPot = true;
		    	}
				// 设定是否需要更新,未安装的不需要更新
				if(item.mtime == item.app_pkg_mtime || item.app_pkg_mtime == 0L){
					item.needUpdate = false;
				}else{
					item.needUpdate = true;
				}
				if(item.needUpdate){
					showRedPot = true;
				}
				log.d(item.pkgname+": gw_mtime "+item.mtime+", app_pkg_mtime "+item.app_pkg_mtime);
			}
			return true;
		}
		// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
		// 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户.
		@Override
		protected void onPostExecute(Boolean result) {
			log.d("installStatusTask onPostExecute");
			if(iAppStoreThread != null){
				iAppStoreThread.TaskAppStatusSuccess(showRedPot);
			}
		};
	}
	
	/**
	 * Besides answering, it copies the installed path into item.sourceDir, which the mtime lookup
	 * above reads.
	 */
	private boolean isAppInstalled(AppstoreItem item) {
		if(!PublicData.appSourceDirMap.containsKey(item.pkgname)){
			return false;
		}
		item.sourceDir = PublicData.appSourceDirMap.get(item.pkgname);
		return true;
	}

	/* 获取设备上已安装的应用程序列表 */
	public static void getLocalAppInfos(Context mContext) {
		log.d("getLocalAppInfos");
		if (PublicData.appItemList == null) {
			log.d("init appItemList ArrayList");
			PublicData.appItemList = new ArrayList<LocalAppItem>();
		}
		if (PublicData.appSourceDirMap == null) {
			log.d("init appSourceDirMap");
			PublicData.appSourceDirMap = new HashMap<String, String>();
		}
		PublicData.appItemList.clear();
		PublicData.appSourceDirMap.clear();
		/* 获取已安装的应用程序列表 */
		PackageManager mPackageManager = mContext.getPackageManager();
		List<PackageInfo> packageInfos = mPackageManager
				.getInstalledPackages(0);
		int size = packageInfos.size();
		for (int i = 0; i < size; i++) {
			PackageInfo mPackageInfo = (PackageInfo) packageInfos.get(i);
			/* 判断是否本机系统自带应用程序 */
			if ((mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				LocalAppItem appItem = new LocalAppItem();
				// 应用程序名
				appItem.setAppName(mPackageInfo.applicationInfo.loadLabel(
						mPackageManager).toString());
				// 应用程序包名
				appItem.setPkgName(mPackageInfo.packageName);
				// 应用程序版本号
				appItem.setVersion(mPackageInfo.versionName);
				// 应用程序安装路径
				appItem.setSourceDir(mPackageInfo.applicationInfo.sourceDir);
				// 版本号
				appItem.setVersionCode(mPackageInfo.versionCode);
				// 应用程序应用图标
				appItem.setIcon(mPackageInfo.applicationInfo
						.loadIcon(mPackageManager));
				// 判断是否是网神应用
				/* 过滤掉无需显示和管理的程序列表 */
				boolean needDisplay = appItem.getPkgName().contains(WANGSHEN);
				if (!needDisplay) {
					PublicData.appItemList.add(appItem);
					PublicData.appSourceDirMap.put(appItem.getPkgName(), appItem.getSourceDir());
				}
			}
		}
	}
	
	/**
	 * Both callbacks are called from onPostExecute, so they run on the UI thread.
	 */
	public interface IAppStoreThread{
		public void TaskAppListSuccess();
		public void TaskAppStatusSuccess(Boolean b);
	}
}
