/*
 * Holds, per package, the launchable activities reported by the app store, and opens apps with
 * them. openApp finds the first entry in PublicData.appLauncherList whose package matches and uses
 * that entry's first launcher class; with no match or no launchers, it passes an empty class name
 * to SPIntentUtil.loadApp.
 */
package com.welvobex.secmobi.model;

import android.content.Context;

import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;
import com.secure.comm.utils.SPIntentUtil;

import java.util.ArrayList;
import java.util.List;

public class AppLauncher {
	public String pkgname;	
	public List<Launcher> launchers;
	
	public AppLauncher() {
		launchers = new ArrayList<Launcher>();
	}
	
	/**
	 * Returns true when the package has at least one launcher entry, and false when the list is
	 * empty or null.
	 */
	public boolean isHidden() {
		if (launchers != null && launchers.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void addLauncher(String label, String clsname) {
		Launcher one = new Launcher();
		one.label = label;
		one.clsname = clsname;
		launchers.add(one);
	}
	
	public static void openApp(Context context, String pkgname) {
		String clsname = "";
		for (int i = 0; i < PublicData.appLauncherList.size(); i++) {
			AppLauncher tmp = PublicData.appLauncherList.get(i);
			// The search stops at the first matching package, so later duplicates of the same
			// package are never consulted.
			if (tmp.pkgname.equals(pkgname)) {
				if (tmp.launchers.size() > 0) {
					clsname = tmp.launchers.get(0).clsname;
				}
				PLog.d("AppLauncher", "clsname is " + clsname);
				break;
			}
		}

		SPIntentUtil.loadApp(context, pkgname, clsname, null);
	}
	
	public static class Launcher {
		public String label;
		public String clsname;
	}

}
