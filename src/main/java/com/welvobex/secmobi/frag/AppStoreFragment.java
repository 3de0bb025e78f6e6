/*
 * Shows the app store list and drives each row's download, install, update, open and uninstall
 * button. It can also show a timed VPN authentication progress bar instead of the list. The list
 * lives in the static appStoreList, which initStoreList fills through AppStoreThread and which
 * AppDetailActivity's "index" extra points into. Row state is built from three sources: the
 * install flags on each AppstoreItem, the download records in DownloadDB, and the package events
 * buffered in PublicData. getAppStatusCache folds those events into the items on resume and on the
 * "appstore.updateui" local broadcast, then recomputes the main page's red dot. onAttach must run
 * before onCreate, because onCreate uses mContext.
 */
package com.welvobex.secmobi.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.activity.AppDetailActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.download.DownItem;
import com.welvobex.secmobi.download.DownloadDB;
import com.welvobex.secmobi.download.SPDownloadManager;
import com.welvobex.secmobi.download.UserDownListActivity;
import com.welvobex.secmobi.model.AppLauncher;
import com.welvobex.secmobi.model.AppStoreThread;
import com.welvobex.secmobi.model.AppstoreItem;
import com.welvobex.secmobi.model.AppstoreList;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.welvobex.sslvpn.development.utils.Util;
import com.secure.comm.utils.SPNetUtil;
import com.secure.comm.utils.SPSystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppStoreFragment extends AbsFragment {
	private RequestQueue mQueue = null;
	private View view = null;
	private ListView appList = null;
	private LinearLayout empty_linear = null;
	private TextView menuTitle = null;
	private Context mContext = null;
	public AppStoreBaseAdapter baseAdapter = null;
	/**
	 * Recomputed from scratch by updateRedPotStatus on each pass and sent to
	 * MainPageActivity.RedPotVisible.
	 */
	private boolean showRedPot = false;

	private DownloadDB downloadDB = null;
	private statusChangedReceiver scReceiver = null;

	/**
	 * Shared by every instance and by the adapter; list positions here are what the detail screen
	 * receives as its index.
	 */
	public static List<AppstoreItem> appStoreList;
	/**
	 * Stays null until the first initStoreList call creates it, so onCreate uses its null state to
	 * decide whether a load is still needed.
	 */
	public static AppstoreList storeList = null;

	private LinearLayout appListTitle = null;
	private ImageView ivAppStoreExplain = null;
	private TextView tvAppStoreExplain = null;
	private LinearLayout linearAppStoreProgress = null;
	private ProgressBar pbProgressExplain = null;
	private TextView tvProgressExplain = null;
	private TextView tvProgressAuthExplain = null;
	//应用商店线程是否正在加载
	public static boolean isloading = false;
	//中数VPN认证进度显示
	Handler mHandler = new Handler() {
		// Runs on the main thread, taking the values that mRunnable posts. Outside the isOemZSSZ
		// mode it ignores everything. In that mode, it stops moving the bar once the success flag
		// is set, unless the value is 100.
		public void handleMessage(Message msg) {
			log.i(" reve process: " + msg.what+"  flag:"+GlobalApp.getZSSZSuccessFlag());
			// 100 comes once the flag is set, by this handler or by the main page.
			if(GlobalApp.isOemZSSZ() && (!GlobalApp.getZSSZSuccessFlag() || msg.what == 100)){
				log.i(" reve process: " + msg.what);
				if ( msg.what == 100) {
					GlobalApp.setZSSZSuccessFlag(true);
					tvProgressAuthExplain.setText("VPN认证成功，正在启动VPN...");
					tvProgressExplain.setText(msg.what + "%");
				}
				pbProgressExplain.setProgress(msg.what);
				tvProgressExplain.setText(msg.what + "%");
			}
		}
    };
    
    /**
     * Fakes steady progress on a background thread: one message every 10 ms, so about 0.9 s to
     * reach 90 if the flag is never set.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {
            int i = 0;
            // Example: the flag turns true when i is 37. msg.what becomes 100, i becomes 101 and
            // the loop ends after that message. Otherwise the last value sent is 90 and the bar
            // waits there for a 100 from elsewhere.
            while (i <= 90) {
            	Message msg = mHandler.obtainMessage();
                //认证成功后直接跳到100并结束循环
                if(GlobalApp.getZSSZSuccessFlag()){
					i = 100;
				}
                msg.what = i;
                i++;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                	log.i("ProgressBar error:" + e.toString());
                    Thread.currentThread().interrupt();
                }
                log.i(" cur process number: "+ i);
                mHandler.sendMessage(msg);
            }
        }
    };

	/**
	 * Built once per inflated row in generateView and reused through the view's tag in fillValues.
	 */
	private static class ViewHolder {
		ImageView imgPic = null;
		TextView name = null;
		TextView description = null;
		TextView version = null;
		LinearLayout btn_layout = null;
	}
	
	public static AppStoreFragment newInstance() {
		return new AppStoreFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.d(" onCreate");
		super.onCreate(savedInstanceState);
		try {
			// A failed queue leaves mQueue null; getImage then catches the error from add, and
			// icons stay unloaded.
			mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		baseAdapter = new AppStoreBaseAdapter();
		downloadDB = new DownloadDB(mContext);
		// A null storeList means no load has run yet. The list starts empty and is filled later by
		// AppStoreThread through the shared static fields.
		if(storeList == null){
			log.e("AppstoreList getArguments error");
			appStoreList = new ArrayList<>();
			initStoreList(getActivity(), new AppStoreThread.IAppStoreThread() {
				@Override
				public void TaskAppListSuccess() {

				}

				@Override
				public void TaskAppStatusSuccess(Boolean val) {
					log.i("TaskAppStatusSuccess showRedPot is "+val);
					((MainPageActivity)getActivity()).RedPotVisible(val);
					// Rows are re-bound so each button re-reads the install and download state.
					baseAdapter.notifyDataSetChanged();
				}
			});
		}else{
			// A loaded list without entries is replaced with an empty list, so getCount and
			// isEmpty never see null.
			appStoreList = storeList.getAppstore();
			if(appStoreList == null){
				log.d("appStoreList is null");
				appStoreList = new ArrayList<>();
			}
		}
		
		//注册广播接收器
		scReceiver = new statusChangedReceiver();
		IntentFilter filter = new IntentFilter();
		// Sent as a local broadcast; it gets the same cache refresh as onResume.
		filter.addAction("appstore.updateui");
		//注册本地广播
		LocalBroadcastManager.getInstance(mContext).registerReceiver(scReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.d(" onCreateView");
		view = super.onCreateView(inflater, container, savedInstanceState);
		menuTitle = view.findViewById(R.id.title_text);
		menuTitle.setText(R.string.title_app_store);
		empty_linear = view.findViewById(R.id.appstore_empty_view);
		appList = view.findViewById(R.id.app_store_view);
		// The adapter was created in onCreate, so the list view can be bound before any data
		// arrives.
		appList.setAdapter(baseAdapter);

		//设置listitem点击代理
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				Intent intent = new Intent(getActivity(), AppDetailActivity.class);
				// Position is the index into the static appStoreList at the time of the tap.
				intent.putExtra("index", position);
				startActivity(intent);
			}
		};
		appList.setOnItemClickListener(onItemClickListener);

		//中数VPN逻辑，在中数VPN下，应用商店列表隐藏，显示认证进度
		if(GlobalApp.isOemZSSZ()){
			// These views are looked up only in this mode. In other modes the fields stay null,
			// and only code that checks isOemZSSZ first touches them.
			appListTitle = view.findViewById(R.id.appList_title);
			ivAppStoreExplain = view.findViewById(R.id.iv_appStore_explain);
			tvAppStoreExplain = view.findViewById(R.id.tv_appStore_explain);
			pbProgressExplain = view.findViewById(R.id.pb_progress_explain);
			tvProgressAuthExplain =  view.findViewById(R.id.tv_progress_authExplain);
			linearAppStoreProgress = view.findViewById(R.id.linear_appStore_progress);
			tvProgressExplain = view.findViewById(R.id.tv_progress_explain);
		}

		// Must run after the lookups above, since the isOemZSSZ branch uses the views they assign.
		updateEmptyView();
		return view;
	}

	@Override
	protected int layoutResID() {
		log.i(" layoutResID");
		return R.layout.app_stroe;
	}

	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.i(" onInflateView");
	}

	@Override
	public void onAttach(Activity activity) {
		log.i(" onAttach");
		super.onAttach(activity);
		// Stored before onCreate runs, which needs it for the request queue, DownloadDB and the
		// broadcast registration.
		mContext = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		log.i("onResume");

		//restore appstatus from cache
		getAppStatusCache();
		// Redraws rows even when no cached event arrived, so download progress recorded in
		// DownloadDB shows up.
		baseAdapter.notifyDataSetChanged();
	}
 
	@Override
	public void onPause() {
		super.onPause();
		log.i("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log.i("onDestory");
		// Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(scReceiver);
	}

	/**
	 * Syncs the item's apk_exist, path_local and appStatus from the download record, then picks
	 * the button label. Labels: open (installed, no update), install (a finished download exists),
	 * downloading (a download is in progress), and update or download otherwise. The click handler
	 * later branches on this label text, so the label is the row's state.
	 */
	void updateBtnStatus(LinearLayout btn_layout, AppstoreItem appstore) {
		ImageView btn_img = btn_layout.findViewById(R.id.appstore_btn_img);
		TextView btn_text = btn_layout.findViewById(R.id.appstore_btn_text);

		//是否已安装, 如果安装且未更新：显示打开
		boolean isInstalled = appstore.isInstalled;
		//是否需要更新
		boolean needUpdate = appstore.needUpdate;
		//查询本地下载记录
		DownItem downItem = downloadDB.queryDownByUrl(appstore.appfile, 1);
		// With no record, appStatus is reset to 0, which clears any in-memory downloading mark set
		// by a click.
		if (downItem != null) {
			appstore.apk_exist = true;
			appstore.path_local = downItem.path_local;
			appstore.appStatus = downItem.downstat;
		} else {
			appstore.apk_exist = false;
			appstore.appStatus = 0;
		}
		//app下载和下载完成状态
		int app_status = appstore.appStatus;

		// Only the installed-and-current case uses the selected look.
		if (isInstalled) {
			if (!needUpdate) {
				//安装未更新状态
				btn_layout.setSelected(true);
				// An up-to-date install makes a leftover package pointless, so its download is
				// removed through SPDownloadManager.
				btn_img.setSelected(true);
				btn_text.setText(R.string.appstore_open);
				
				//若存在本地apk,删去
				if (appstore.apk_exist) {
					deleteInstallAPK(appstore);
				}

			} else {
				//安装需更新状态
				btn_layout.setSelected(false);
				btn_img.setSelected(false);
				if (appstore.apk_exist) {
					//存在本地apk且下载完成时显示安装, 否则显示下载中
					if (app_status == 11) { 
						// Status 11 is the only value treated as finished. Any other status from
						// an existing record shows as downloading.
						btn_text.setText(R.string.appstore_install);
					} else {
						btn_text.setText(R.string.appstore_downloading);
					}
				} else {
					btn_text.setText(R.string.appstore_update);
				}
			}
		} else {
			//未安装状态
			btn_layout.setSelected(false);
			btn_img.setSelected(false);
			if (appstore.apk_exist) {
				//存在本地apk且下载完成时显示安装, 否则显示下载中
				if (app_status == 11) {
					btn_text.setText(R.string.appstore_install);
				} else {
					btn_text.setText(R.string.appstore_downloading);
				}
			} else {
				btn_text.setText(R.string.appstore_download);
			}
		}
	}

	//安装apk
	private void installApp(AppstoreItem appstore) {
		// Any failure, such as a missing file or a FileProvider error, is caught and only printed,
		// so nothing opens.
		log.d("install app: " + appstore.path_local);
		try {
			File file = new File(appstore.path_local);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data;
			//判断是否是AndroidN以及更高的版本
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				data = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.welvobex.connectmini.fileProvider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				data = Uri.fromFile(file);
			}
			// The MIME type is derived from the URI string, letting the system choose the package
			// installer.
			intent.setDataAndType(data, Util.getMimeType(data.toString()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//卸载安装应用
	private void unInstallApp(AppstoreItem appstore) {
		// Opens the system uninstall prompt. The result reaches this screen only through
		// PublicData.unInstallCacheList and a later refresh.
		Uri packageURI = Uri.parse("package:" + appstore.pkgname);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(intent);
		
	}

	//当前网络不是wifi时直接下载
	private void notWifiConfigDialog(AppstoreItem appstore, TextView btn_text) {
		// Does the same as the Wi-Fi branch of the click handler: marks the item downloading and
		// queues the file at once, with no prompt.
		appstore.appStatus = 1;
		btn_text.setText(R.string.appstore_downloading);
		SPDownloadManager.add(mContext, appstore.appfile, true, null);
	}
	
	
	//删除本地安装包
	private void deleteInstallAPK(AppstoreItem appstore){
		log.d("deleteInstallAPK, url is: " + appstore.appfile);
		// The download is found by its URL, the same key updateBtnStatus uses for lookups.
		SPDownloadManager.deleteByURL(mContext, appstore.appfile, true);
	}
	

	/**
	 * Loads the icon through Volley at its original size (max width and height 0). On success the
	 * bitmap is cached on the item, and fillValues uses it from then on.
	 */
	void getImage(final AppstoreItem app, final String url) {
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap imgPic) {
				app.imgPic = imgPic;
				baseAdapter.notifyDataSetChanged();
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error){
				error.printStackTrace();
				//最多重试3次
				if (app.getBitmapRetry < 3) {
					// Pre-increment: the first failure logs retry 1 and the third logs retry 3.
					// After that the counter stops further requests, including those from
					// fillValues.
					log.e("getImage error: " + url + ", retry " + ++app.getBitmapRetry);
					getImage(app, url);
				} else {
					// The final failure still redraws, so fillValues switches the row to the
					// default icon.
					baseAdapter.notifyDataSetChanged();
				}
			}
		});
		try {
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * In isOemZSSZ mode the whole list area is hidden and replaced by the progress panel.
	 * Otherwise the empty view shows only when the list holds no items.
	 */
	private void updateEmptyView(){
		if(GlobalApp.isOemZSSZ()){
			appListTitle.setVisibility(View.GONE);
			menuTitle.setVisibility(View.GONE);
			appList.setVisibility(View.GONE);
			empty_linear.setVisibility(View.VISIBLE);
			ivAppStoreExplain.setVisibility(View.GONE);
			tvAppStoreExplain.setVisibility(View.GONE);
			if(!GlobalApp.getZSSZSuccessFlag()){
				linearAppStoreProgress.setVisibility(View.VISIBLE);
				tvProgressAuthExplain.setVisibility(View.VISIBLE);
				tvProgressExplain.setVisibility(View.VISIBLE);
				pbProgressExplain.setMax(100);
				// A new progress thread starts each time the view is built while the flag is still
				// false.
				new Thread(mRunnable).start();
			}
		}else{
			// This check runs only here in onCreateView, so items that arrive later do not toggle
			// these views by themselves.
			if(appStoreList.isEmpty()){
				appList.setVisibility(View.GONE);
				empty_linear.setVisibility(View.VISIBLE);
			}else{
				appList.setVisibility(View.VISIBLE);
				empty_linear.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the first item whose package name matches case-insensitively, or null when none
	 * does.
	 */
	private AppstoreItem getItemByPkgName(String pkgName) {
		AppstoreItem apps;
		for (int i = 0; i < appStoreList.size(); i++) {
			apps = appStoreList.get(i);
			if (apps.pkgname.equalsIgnoreCase(pkgName))
				return apps;
		}
		return null;
	}

	private void delAppItemInstallTag(String pkgName) {
		AppstoreItem appItem = getItemByPkgName(pkgName);

		if (appItem != null) {
			log.d(appItem.pkgname + ":delAppItemInstallTag success!");
			appItem.isInstalled = false;
		} else {
			log.e("delAppItemInstallTag error!");
		}
	}

	private void addAppItemInstallTag(String pkgName) {
		AppstoreItem appItem = getItemByPkgName(pkgName);
		if (appItem != null) {
			log.d(appItem.pkgname + ":addAppItemInstallTag success!");
			appItem.isInstalled = true;
		} else {
			log.e("addAppItemInstallTag error!");
		}
	}

	private void getAppStatusCache() {
		// Uninstalls are applied before installs, so a package found in both lists ends up marked
		// installed.
		boolean update = false;
		String pkgName = "";

		//Update appItem status
		for (int i = 0; i < PublicData.unInstallCacheList.size(); i++){
			pkgName = PublicData.unInstallCacheList.get(i);
			log.d(pkgName + " unInstalled, update UI");
			delAppItemInstallTag(pkgName); 
			update = true;
		}

		// Only the isInstalled flag changes here; needUpdate is recomputed later in
		// updateRedPotStatus.
		for (int i = 0; i < PublicData.installCacheList.size(); i++){
			pkgName = PublicData.installCacheList.get(i);
			log.d(pkgName + " installed, update UI");
			addAppItemInstallTag(pkgName); 
			update = true;
		}

		// For upgrades, the item's APK path and package time are refreshed, so the later time
		// comparison uses the new install.
		for (int i = 0; i < PublicData.updateCacheList.size(); i++){
			pkgName = PublicData.updateCacheList.get(i);
			log.d(pkgName + " upgrade, update UI");
			AppstoreItem appItem;
			for (int j = 0; j < appStoreList.size(); j++) {
				appItem = appStoreList.get(j);
				if (appItem.pkgname.equalsIgnoreCase(pkgName)) {
					log.d(pkgName + ": old mtime: " + appItem.app_pkg_mtime + ", old sourceDir " + appItem.sourceDir);
					try {
						// If the lookup throws, the exception is swallowed and the old sourceDir
						// is kept for the time read below.
						PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
						if (packageInfo != null) {
							appItem.sourceDir = packageInfo.applicationInfo.sourceDir;
						} else {
							log.e(packageInfo + ": get packageInfo is null");
							break;
						}
					}catch (Exception e) {}
					long newTime = SPSystemUtil.getAppPackTimeOfApkFile(appItem.sourceDir);
					// Milliseconds are turned into seconds to match the unit of mtime, which
					// updateRedPotStatus compares against.
					appItem.app_pkg_mtime = newTime / 1000;
					log.d(pkgName + ": new mtime: " + appItem.app_pkg_mtime + ", new sourceDir " + appItem.sourceDir);
					update = true;
					break;
				}
			}
		}

		if (update) {
			updateRedPotStatus();
		}
		
		// The lists are cleared even when nothing matched, so each buffered event is handled only
		// once.
		PublicData.installCacheList.clear();
		PublicData.unInstallCacheList.clear();
		PublicData.updateCacheList.clear();
	}

	/**
	 * Recomputes needUpdate for every item and whether the main page's red dot shows. An empty
	 * list returns early and leaves the dot unchanged.
	 */
	private void updateRedPotStatus() {
		if (appStoreList.isEmpty()) {
			log.e("appStoreList is empty");
			return;
		}

		showRedPot = false;
		// Example: an installed item with mtime 500 and app_pkg_mtime 400 gets needUpdate true and
		// lights the dot. A non-installed item has its time forced to 0, so it never needs an
		// update, but it still lights the dot.
		for(int i=0; i<appStoreList.size(); i++) {
			AppstoreItem appItem = appStoreList.get(i);
			 
			if (!appItem.isInstalled) {
				appItem.app_pkg_mtime = 0l;
				showRedPot = true;
			}

			//对比本地应用包时间戳与应用商店获取的时间戳
			if (appItem.mtime != appItem.app_pkg_mtime && appItem.app_pkg_mtime != 0) {
				appItem.needUpdate = true;
			} else {
				appItem.needUpdate = false;
			}

			if (appItem.needUpdate){
				showRedPot = true;
			}
		}

		((MainPageActivity)getActivity()).RedPotVisible(showRedPot);
	}

	/**
	 * An inner class, so it updates this fragment's static list and its own adapter.
	 */
	class statusChangedReceiver extends BroadcastReceiver {
		//this function executer on main thread 
		@Override
		public void onReceive(Context context, Intent intent) {
			log.d("statusChangedReceiver onReceived: update ui.");
			//restore appstatus from cache
			getAppStatusCache();
			baseAdapter.notifyDataSetChanged();
		}
	}

	//--------------swipe delete layout func-------------
	public class AppStoreBaseAdapter extends BaseSwipeAdapter {

		@Override
		public int getCount() {
			// Reads the static list live, so a list changed elsewhere shows up on the next
			// notifyDataSetChanged.
			return appStoreList.size();
		}

		@Override
		public Object getItem(int position) {
			return appStoreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; ids are not stable across list changes.
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.appstore_swipe_item;
		}

		/**
		 * Called only for new rows. The pull-out mode makes the uninstall slider slide in beside
		 * the content.
		 */
		@Override
		public View generateView(int position, ViewGroup parent) {
			SwipeLayout swipeLayout = (SwipeLayout) LayoutInflater.from(mContext).inflate(R.layout.app_item, parent, false);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imgPic = swipeLayout.findViewById(R.id.app_store_icon);
			viewHolder.name = swipeLayout.findViewById(R.id.app_store_name);
			viewHolder.description = swipeLayout.findViewById(R.id.app_store_description);
			viewHolder.version = swipeLayout.findViewById(R.id.app_store_version);
			viewHolder.btn_layout = swipeLayout.findViewById(R.id.appstore_btn_layout);
			swipeLayout.setTag(viewHolder);
			return swipeLayout;
		}

		@Override
		public void fillValues(int position, View convertView) {
			// Bound rows always carry the ViewHolder tag set in generateView.
			if (convertView == null) {
				log.e("convertView is null");
				return;
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			//get AppstoreItem
			final AppstoreItem app = appStoreList.get(position);
			final String backgroundUrl = app.iconfile;
 
			//setup app.imgPic
			if (app.imgPic != null) {
				// A null bitmap with retries left starts another request. Each bind during loading
				// may add one until a response arrives.
				viewHolder.imgPic.setImageBitmap(app.imgPic);
			} else if (app.getBitmapRetry < 3) {
					log.d("appname " + app.title + ", get icon url => " + backgroundUrl);
					getImage(app, backgroundUrl);
			} else {
				viewHolder.imgPic.setImageResource(R.drawable.icon_appstore_default);
			}

			viewHolder.name.setText(app.title);
			viewHolder.description.setText(getString(R.string.appstore_downloadAll) + app.downloads);
			// Bytes become megabytes rounded to two decimals. Example: 5,500,000 bytes is 5.2452
			// MB; times 100 that rounds to 525, giving 5.25.
			float size_float = app.filesize / ((float)1024 * 1024);
			float size = (float)Math.round(size_float * 100) / 100;
			viewHolder.version.setText("大小/版本: " + String.valueOf(size) + "M/" + app.version);

			//get btn layout
			final LinearLayout btn_layout = viewHolder.btn_layout;
			//update app install-download button
			updateBtnStatus(btn_layout, app);
			//set install download button tag
			btn_layout.setTag(app);
			// The item is read back from the view's tag, so a recycled row acts on the item it was
			// last bound to.
			btn_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//get LinearLayout object
					LinearLayout btn_layout = (LinearLayout) view;
					//get text view of installdownload button
					TextView btn_text = btn_layout.findViewById(R.id.appstore_btn_text);
					final AppstoreItem appstore = (AppstoreItem) view.getTag();

					// The action follows the label that updateBtnStatus last set, compared by the
					// localized string.
					if (btn_text.getText().equals(getActivity().getString(R.string.appstore_download))) { 
						//下载
						if (SPNetUtil.isWifiAvailable(mContext)) {
							//标记为下载中
							appstore.appStatus = 1;
							btn_text.setText(R.string.appstore_downloading);
							//添加下载链接
							SPDownloadManager.add(mContext, appstore.appfile, true, null);
						} else {
							log.d("current network is not wifi");
							notWifiConfigDialog(appstore, btn_text);
						}
					} else if (btn_text.getText().equals(getActivity().getString(R.string.appstore_downloading))) { 
						//下载中，打开下载列表
						Intent intent = new Intent();
						// A running download offers no action here beyond opening the download
						// list.
						intent.setClass(mContext, UserDownListActivity.class);
						startActivity(intent);
					} else if (btn_text.getText().equals(getActivity().getString(R.string.appstore_install))) {
						//安装
						installApp(appstore);
					} else if (btn_text.getText().equals(getActivity().getString(R.string.appstore_open))) {
						//打开
						AppLauncher.openApp(mContext, appstore.pkgname);
					} else if (btn_text.getText().equals(getActivity().getString(R.string.appstore_update))) {
						//更新
						if (SPNetUtil.isWifiAvailable(mContext)) {
							//标记为下载中
							appstore.appStatus = 1;
							btn_text.setText(R.string.appstore_downloading);
							//添加下载链接
							SPDownloadManager.add(mContext, appstore.appfile, true, null);
						} else {
							log.d("current network is not wifi");
							notWifiConfigDialog(appstore, btn_text);
						}
					}
				}
			});

			//--------------swipe delete layout start---------------
			final SwipeLayout swipeItem = (SwipeLayout) convertView.findViewById(R.id.appstore_swipe_item);
			// The slider is the hidden view revealed by swiping. It only exists to uninstall.
			final LinearLayout slider = (LinearLayout) convertView.findViewById(R.id.appstore_slider);
			// Swiping is allowed only for installed apps, since the slider's only action is an
			// uninstall.
			if (app.isInstalled) {
				swipeItem.setSwipeEnabled(true);
				slider.setTag(app);
				slider.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//get item tag
						AppstoreItem app = (AppstoreItem) view.getTag();
						log.d("slider click : " + app.pkgname );

						//delete app
						unInstallApp(app);

						//hide app swipe left
						swipeItem.close();
					}
				});
			} else {
				swipeItem.setSwipeEnabled(false);
			}
            // -------------swipe delete layout end---------------
		}
	}
	
	/**
	 * Static so other screens can start the load before this fragment exists; results reach the
	 * listener supplied here.
	 */
	public static void initStoreList(FragmentActivity activity, AppStoreThread.IAppStoreThread iInstallListener){

		// Concurrent loads are refused only while isloading is true. It is set only for the Xyzf
		// OEM; AppStoreThread resets it when the list request ends.
		if(isloading){
			log.d("AppStoreFragment appstore thread is loading");
			return;
		}
		log.d("AppStoreFragment initStoreList");
		// An existing storeList is kept and reused rather than replaced.
		if(storeList == null){
			storeList = new AppstoreList();
		}
		if(GlobalApp.isOemXyzf()){
			isloading = true;
		}
		// The activity goes to the thread along with the listener, so callbacks can touch the UI.
		AppStoreThread appStoreThread = new AppStoreThread(iInstallListener,activity);
		appStoreThread.doWork();
	}
}
