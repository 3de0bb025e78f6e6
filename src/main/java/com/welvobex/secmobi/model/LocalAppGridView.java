/*
 * Fills a GridView with apps in one of two modes. In selection mode each app has a check mark that
 * the user toggles, and appCheckStatus holds exactly the checked package names for getAppListMap.
 * In showSelectAppsOnly mode only packages whose SharedPreferences flag is true appear, a tap
 * passes the package to AppLauncher.openApp, and a final add tile opens LocalAppChoiceActivity.
 * getLoaclApp builds the list on a worker thread and hands it through handler to the main thread,
 * which appends it to local_app_list and refreshes localAppAdapter.
 */
package com.welvobex.secmobi.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvobex.secmobi.activity.LocalAppChoiceActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalAppGridView {
	/**
	 * Packages whose name contains this string are left out of the PackageManager listing.
	 */
	private static final String WANGSHEN = "com.welvobex.sslvpn";
	
	private List<appItem> local_app_list = null;
	private GridView gridView;
	private HashMap<String, Boolean> appCheckStatus = null;
	private Context context;
	private SharedPreferences sharep;
	private boolean showSelectAppsOnly = false;
	localAppAdapter ad = null;
	LinearLayout tip = null;
	/**
	 * This message code marks a finished load, and the handler ignores any other code.
	 */
	public static final int THREAD_RETURN = 12345678;

	public LocalAppGridView(LinearLayout tip, GridView gView, Context context, SharedPreferences sp, boolean showSelectAppsOnly) {
		this.gridView = gView;
		this.context = context;
		this.sharep = sp;
		this.showSelectAppsOnly = showSelectAppsOnly;
		this.tip = tip;
		
		if (this.showSelectAppsOnly) {
			// The tip stays hidden until the load shows that no app is selected.
			tip.setVisibility(View.INVISIBLE);
		}

		if (this.local_app_list == null) {
			local_app_list = new ArrayList<appItem>();
			appCheckStatus = new HashMap<String, Boolean>();
		}

		ad = new localAppAdapter();
		gridView.setAdapter(ad);
		if (this.local_app_list.isEmpty()) {
			PLog.e("reload localApp gridview");
			// Package queries and icon loading run off the main thread. handler is already set
			// here, because field initializers run before the constructor body.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Hands the result back to the main-thread handler, which adds it to the
					// adapter's list and refreshes the adapter.
					Message msg = handler.obtainMessage();
					msg.what = THREAD_RETURN;
					msg.obj = getLoaclApp();
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			PLog.e("load localApp gridview in cache");
		}
	}

	/**
	 * This is the live map, not a copy, so later toggles show up in it.
	 */
	public HashMap<String, Boolean> getAppListMap() {
		return appCheckStatus;
	}

	/**
	 * Built without a Looper argument, the handler binds to the Looper of the thread that
	 * constructs this object, which must therefore be a Looper thread such as the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != THREAD_RETURN) {
				PLog.e("wrong return value" + msg.what);
				return;
			}
			PLog.e("get local app success");
			for (appItem app : (List<appItem>) msg.obj) {
				local_app_list.add(app);
				// Apps preselected in SharedPreferences enter the checked map here, so
				// getAppListMap includes them before any tap.
				if (app.is_checked) {
					setCheckStatus(app.pkg_name, true);
				}
			}
			// In selection-only mode a count of 1 means only the add tile is listed, so no app is
			// selected and the tip is shown.
			if(ad.getCount() == 1 && showSelectAppsOnly == true) {
				tip.setVisibility(View.VISIBLE);
			}
			ad.notifyDataSetChanged();
		}
	};

	class appItem {
		public String app_name = "";
		public String pkg_name = "";
		public String version_name = "";
		public int version_code = 0;
		public Drawable icon = null;
		public boolean is_checked = false;
	}
	
	private List<appItem> getLoaclApp() {
		List<appItem> loaded = new ArrayList<appItem>(); // filled off the main thread
		// The flag is cleared before AppStoreThread.getLocalAppInfos runs, so one request triggers
		// one reload.
		if (PublicData.needReloadLocalApp) {
			PLog.e("needReloadLocalApp");
			PublicData.needReloadLocalApp = false;
			AppStoreThread.getLocalAppInfos(context);
		}

		if (PublicData.appItemList != null) {
			PLog.e("getLoaclApp from PublicData");
			for (int i = 0; i < PublicData.appItemList.size(); i++) {
				LocalAppItem item = PublicData.appItemList.get(i);
				appItem app = new appItem();
				app.app_name = item.getAppName();
				app.pkg_name = item.getPkgName();
				app.version_name = item.getVersion();
				app.version_code = item.getVersionCode();
				app.icon = item.getIcon();
				// A package counts as selected when SharedPreferences holds true under its package
				// name, and a missing key reads as false.
				if (!sharep.getBoolean(app.pkg_name, false)) {
					if (showSelectAppsOnly) {
						continue;
					}
				} else {
					app.is_checked = true;
					PLog.e("load selected app : " + app.pkg_name);
				}
				loaded.add(app);
			}
		} else {
			PLog.e("getLoaclApp by getInstalledPackages");
			List<PackageInfo> mpack = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < mpack.size(); i++) {
				PackageInfo item = mpack.get(i);
				if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					appItem dlt = new appItem();
					dlt.app_name = item.applicationInfo.loadLabel(context.getPackageManager())
							.toString();
					dlt.pkg_name = item.packageName;
					dlt.version_name = item.versionName;
					dlt.version_code = item.versionCode;
					dlt.icon = item.applicationInfo.loadIcon(context.getPackageManager());
					// The own-package filter applies only in this PackageManager branch, not to
					// the PublicData list above.
					if (dlt.pkg_name.contains(WANGSHEN)) {
						continue;
					}
					if (!sharep.getBoolean(dlt.pkg_name, false)) {
						if (showSelectAppsOnly) {
							continue;
						}
					} else {
						dlt.is_checked = true;
						PLog.e("load selected app : " + dlt.pkg_name);
					}
					loaded.add(dlt);
				}
			}
		}
		// The add tile goes last and has no icon. getView recognizes it by the default_img_item
		// marker in version_name.
		if (showSelectAppsOnly) {
			appItem dlt = new appItem();
			dlt.app_name = context.getResources().getString(R.string.add_or_del);
			dlt.pkg_name = context.getResources().getString(R.string.add_or_del);
			dlt.version_name = "default_img_item";
			loaded.add(dlt);
		}
		return loaded;
	}

	/**
	 * Keeps appCheckStatus holding only checked packages. A check adds pkg with true if it is
	 * absent, an uncheck removes it if it is present, and repeating the current state changes
	 * nothing.
	 */
	private void setCheckStatus(String pkg, boolean isChecked) {
		if (appCheckStatus.containsKey(pkg)) {
			if (!isChecked) {
				appCheckStatus.remove(pkg);
			}
		} else {
			if (isChecked) {
				appCheckStatus.put(pkg, true);
			}
		}
	}
	

	public class localAppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return local_app_list.size();
		}

		@Override
		public Object getItem(int position) {
			return local_app_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder = null;

			// A cell is inflated only when there is no recycled view, and its child views are
			// cached in the tag so recycled cells skip findViewById.
			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.local_app_icon,
						null);
				holder = new ViewHodler();
				holder.img = convertView.findViewById(R.id.icon_pic);
				holder.txt = convertView.findViewById(R.id.icon_name);
				holder.select = convertView.findViewById(R.id.icon_quick_lanuch);
				convertView.setTag(holder);

			} else {
				holder = (ViewHodler) convertView.getTag();
			}

			// The holder is rebound on every call, so listeners that read it through a view tag
			// see the package now shown, not the one the cell was first made for.
			holder.pkgName = local_app_list.get(position).pkg_name;
			holder.txt.setText(local_app_list.get(position).app_name);

			if (showSelectAppsOnly) {
				holder.select.setVisibility(View.INVISIBLE);
				if (local_app_list.get(position).version_name == "default_img_item") {
					holder.img.setImageResource(R.drawable.icon_add_modify);
					holder.img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, LocalAppChoiceActivity.class);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not
							// an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} else {
					holder.img.setImageDrawable(local_app_list.get(position).icon);
					holder.img.setTag(local_app_list.get(position).pkg_name);
					holder.img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String pkgName = (String) v.getTag();
							AppLauncher.openApp(context, pkgName);
						}
					});
				}
			} else {

				holder.img.setImageDrawable(local_app_list.get(position).icon);
				// The check mark starts from the is_checked value that getLoaclApp read from
				// preferences.
				if (local_app_list.get(position).is_checked)
					holder.select.setSelected(true);
				else
					holder.select.setSelected(false);

				holder.img.setTag(holder);

				// A tap on either the icon or the check mark toggles the same check mark and
				// records the new state through setCheckStatus.
				holder.img.setOnClickListener(new View.OnClickListener() {
					ViewHodler vhd;
					ImageView icon;

					@Override
					public void onClick(View v) {
						vhd = (ViewHodler) v.getTag();
						icon = vhd.select;
						if (icon.isSelected())
							icon.setSelected(false);
						else
							icon.setSelected(true);
						setCheckStatus(vhd.pkgName, icon.isSelected());
						PLog.e(vhd.pkgName + " selected status:" + icon.isSelected());
					}
				});

				holder.select.setTag(holder);

				holder.select.setOnClickListener(new View.OnClickListener() {
					ViewHodler vhd;
					ImageView icon;

					@Override
					public void onClick(View v) {
						vhd = (ViewHodler) v.getTag();
						icon = vhd.select;
						if (icon.isSelected())
							icon.setSelected(false);
						else
							icon.setSelected(true);
						setCheckStatus(vhd.pkgName, icon.isSelected());
						PLog.e(vhd.pkgName + " selected status:" + icon.isSelected());
					}
				});
			}

			return convertView;
		}

	};

	static class ViewHodler {
		public ImageView img;
		public ImageView select;
		public TextView txt;
		public String pkgName;
	}
}
