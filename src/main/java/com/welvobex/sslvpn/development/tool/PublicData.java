/*
 * Process-wide static holders for the session's user data, portal reply, app lists and caches, SSO
 * script and password-expiry settings. These fields are read and written directly from anywhere,
 * with no locking.
 */
package com.welvobex.sslvpn.development.tool;

import com.welvobex.secmobi.model.AppLauncher;
import com.welvobex.secmobi.model.LocalAppItem;
import com.welvobex.sslvpn.development.model.GetPortal;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.model.UserDataResponse;

import java.util.HashMap;
import java.util.List;

public class PublicData { 

	public static UserData userData;
	public static UserDataResponse userDataRsp;
	public static GetPortal portal;
	//点击资源时判断是否需要重新获取资源
	public static boolean isNeedRefresh = true;
	//是否需要重新加载手机上安装的app
	public static boolean needReloadLocalApp;
	/**
	 * This class never creates any of these lists, so each one stays null until other code assigns
	 * it.
	 */
	public static List<String> installCacheList;
	//用于未安装App应用列表快速启动某个App时App更新检测或下载安装检测，正在检测、或下载安装时该缓存有其数据
	public static List<String> updateCacheList;
	//用于卸载App应用列表快速启动某个App时App卸载检测，正在检测、或卸载时该缓存有其数据
	public static List<String> unInstallCacheList;
	//用于安装或卸载App应用列表快速启动某个App时使用，缓存有其数据
	public static List<String> quickLanuchCacheList;
	public static List<AppLauncher> appLauncherList;
	
	//根据不同的手机URL获取不同的异星情景模式代码
	public static String ssoInjectScript = "";
	
	//用于传递给客户端程序的参数
	public static List<LocalAppItem> appItemList;
	public static HashMap<String, String> appSourceDirMap;
	public static LoginInfo trustLoginInfo;
	//密码过期提示天数
	public static int pass_expire_day;
	//密码过期提醒天数
	public static int pass_expire_warning;

	/**
	 * Resets only userDataRsp, portal and userData. The caches, lists, flags and expiry days keep
	 * their values.
	 */
	public static void clearDatas(){
		userDataRsp=null;
		portal = null;
		userData=null;
	}

	public static String resolutions;

	public static void setOnline(boolean isOnLine) {


	}
}
