/*
 * Sets up the app process: logging, crash handling, locale, the portal SDK, the download,
 * settings, bookmark and history databases, and the image library, then picks an OEM package name
 * for the SecID SDK. It also keeps track of remote-desktop sessions in two places. One is a
 * synchronized map of SessionState keyed by native instance id, filled and emptied through the
 * static methods. The other is a copy-on-write list of WsdpSession entries for active services.
 * The native library calls back through the EventListener methods, which send each event as a
 * local broadcast carrying a snapshot of that list and drop disconnected entries. A Timer runs a
 * task that disconnects every mapped session, either at once or after the configured timeout.
 */
package com.welnenia.freerdpcore.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.esg.common.base.CrashHandler;
import com.esg.common.base.LogReleaseTree;
import com.esg.common.base.log;
import com.esg.common.utils.DeviceUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welnenia.freerdpcore.domain.BookmarkBase;
import com.welnenia.freerdpcore.domain.WsdpSession;
import com.welnenia.freerdpcore.services.BookmarkDB;
import com.welnenia.freerdpcore.services.HistoryDB;
import com.welnenia.freerdpcore.services.LibWelneNia;
import com.welnenia.freerdpcore.services.ManualBookmarkGateway;
import com.welnenia.freerdpcore.services.QuickConnectHistoryGateway;
import com.welnenia.freerdpcore.utils.HotKeyView;
import com.welvobex.sslvpn.BuildConfig;
import com.welvobex.secmobi.activity.LoginDatas;
import com.welvobex.secmobi.download.DownloadDB;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.model.ServiceRDP;
import com.welvobex.sslvpn.development.services.SettingDB;
import com.welvobex.sslvpn.development.tool.UserData;
import com.secure.PLog;
import com.secure.comm.app.SPApplication;
import com.secure.sportal.sdk.LibSecIDSDKLite;
import com.secure.sportal.sdk.app.SPLoginActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.TimerTask;

import timber.log.Timber;

public class GlobalApp extends Application implements LibWelneNia.EventListener{
    public static final String TAG = "GlobalApp";
    public static boolean isRunning;

    private static ManualBookmarkGateway manualBookmarkGateway;
    private static QuickConnectHistoryGateway quickConnectHistoryGateway;
    private static BookmarkDB bookmarkDB;
    private static HistoryDB historyDB;

	/**
	 * Static and shared by every caller. Because it is copy-on-write, the for-each loops here walk
	 * a snapshot, so the listener callbacks or the disconnect timer thread can remove entries
	 * while those loops run.
	 */
	private static List<WsdpSession> mWsdpSessionList = new CopyOnWriteArrayList<WsdpSession>();
    /**
     * Keyed by the instance id from LibWelneNia.newInstance(). It is only assigned in the
     * constructor, so the static session methods need the Application object to exist first.
     */
    private static Map<Integer, SessionState> sessionMap;

    /**
     * Holds at most one pending timer, because each path that creates a new Timer cancels the
     * previous one first.
     */
    private static Timer disconnectTimer = null;
    public static boolean ConnectedTo3G;
    public final static String PACKAGENAME_JYGX = "com.bocommtrust.vpnclient";
    public final static String PACKAGENAME_SINOPECGROUP = "com.sinopecgroup.vpnclient";
    
    
    //OEM订制类
    public final static String PACKAGENAME_GOME = "com.gome.vpnclient";
    public final static String PACKAGENAME_CAINI = "cn.caini.vpnclient";
    public final static String PACKAGENAME_DINGTALK = "com.dingtalk.vpnclient";
    public final static String PACKAGENAME_BJCA = "com.bjca.vpnclient";
    public final static String PACKAGENAME_CSSG = "cn.com.cssg.vpnclient";
    public final static String PACKAGENAME_GM = "com.gm.cntls.vpnclient";
	public final static String PACKAGENAME_SM2 = "com.gm.sm2.vpnclient";
	
    //预留
    public static final String PACKAGENAME_ID_GOME = "com.gome.id";
    public final static String PACKAGENAME_ID_JYGX = "com.bocommtrust.id";
    public static final String PACKAGENAME_ID_CHD = "com.chd.id";
    public static final String PACKAGENAME_ID_JHSLD = "com.secure.secid.jtyh";
    /**
     * The string-based isOem checks compare this with equals(). With the empty default, each of
     * them returns false until something assigns a name.
     */
    public static String OEM_NAME = "";	//专属客户定制名称
    /**
     * getZshAddress returns this in place of any address that has no '@'.
     */
    public static String alias_ip = "";
    
    public static String PIN_CODE = "111111";
    public static boolean mqtt_enable = false;
	public static LoginDatas login_data = new LoginDatas();
    //控制图片框架渲染
	public static boolean fresco_mode = true;
    public static int standard_port = 0;
	public static boolean safeMode = false;
    
    private static boolean zSSZSuccessFlag = false;
	public static boolean getZSSZSuccessFlag() {
		return zSSZSuccessFlag;
	}
	public static void setZSSZSuccessFlag(boolean zSSZSuccessFlag) {
		GlobalApp.zSSZSuccessFlag = zSSZSuccessFlag;
	}


    public static final String SharedPreferencesNAME = "com.welvobex.connectmini.zssz.secmobi";
    /**
     * Event codes sent in EVENT_TYPE of ACTION_EVENT_WELNENIA broadcasts. DISCONNECTED is used for
     * both the disconnecting and the disconnected callbacks.
     */
    public static final int WELNENIA_EVENT_CONNECTION_SUCCESS = 1;
    public static final int WELNENIA_EVENT_CONNECTION_FAILURE = 2;
    public static final int WELNENIA_EVENT_DISCONNECTED = 3;
    public static final int WELNENIA_EVENT_COMPRESS = 4;

    public static final String ACTION_EVENT_WELNENIA = "com.welvobex.sslvpn.welnenia.event.welnenia";

    /**
     * Extra keys of the broadcast. EVENT_PARAM holds the instance id, and EVENT_SESSINFO holds the
     * int[n][2] session snapshot built in sendRDPNotification.
     */
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final String EVENT_PARAM = "EVENT_PARAM";
    public static final String EVENT_STATUS = "EVENT_STATUS";
    public static final String EVENT_ERROR = "EVENT_ERROR";
    public static final String EVENT_SESSINFO = "EVENT_SESSINFO";

    private UserData mUserData = null;
    private LoginInfo mTrustLoginInfo = null;
	/**记录主程序页面输入的密码*/
	public String main_user_pass = "";
	public String stored_pin = "";

	public SparseArray<String> errorCustom = new SparseArray<String>();

    /**
     * Each construction replaces the static session map, so any sessions registered under an
     * earlier map are no longer reachable through getSession or getSessions.
     */
    public GlobalApp() {
        sessionMap = Collections.synchronizedMap(new HashMap<Integer, SessionState>());

        // The native libraries are loaded before this object registers as the WelneNia event
        // listener. If any load fails, the remaining ones are not tried and LibWelneNia.isWorked
        // stays false.
        load();

        LibWelneNia.setEventListener(this);
    }

    /**
     * Stores the references as given, without copying them, so later readers of getUserData and
     * getLoginInfo share the caller's objects.
     */
    public void setRuntimeData(UserData user, LoginInfo mTrustLoginInfo) {
    	this.mUserData = user;
    	this.mTrustLoginInfo = mTrustLoginInfo;
    }

    public UserData getUserData() {
    	return this.mUserData;
    }

    public LoginInfo getLoginInfo() {
    	return this.mTrustLoginInfo;
    }

    /**
     * Keeps native instance ids unique in the list: if the instance is already listed, the new
     * session is ignored and the first one added wins. A null session is ignored, but a non-null
     * one must return a non-null getSession().
     */
    public void AddWsdpSession(WsdpSession session) {
    	if(session != null) {
        	int instanceID = session.getSession().getInstance();
        	for(int i = 0; i<mWsdpSessionList.size(); i++) {
        		if( mWsdpSessionList.get(i).getSession().getInstance() == instanceID ) {
        			return;
        		}
        	}
        	mWsdpSessionList.add(session);
    	}
    }

    /**
     * Removes by equals(), so only that object, or one equal to it, leaves the list. Use
     * RemoveWsdpSessionByInst when only the instance id is known.
     */
    public void RemoveWsdpSession(WsdpSession session) {
    	if(session != null) {
    		if(mWsdpSessionList == null) return;
        	if(mWsdpSessionList.isEmpty()) return;
        	mWsdpSessionList.remove(session);
    	}
    }

    /**
     * An id of 0 is ignored, the same value sendRDPNotification uses for "no session". Only the
     * first match is removed, which is enough because AddWsdpSession keeps instance ids unique.
     */
    public void RemoveWsdpSessionByInst(int instanceID) {
    	if(instanceID != 0) {
    		if(mWsdpSessionList == null) return;
        	if(mWsdpSessionList.isEmpty()) return;

       		for(int i = 0; i<mWsdpSessionList.size(); i++) {
       			if( mWsdpSessionList.get(i).getSession().getInstance() == instanceID ) {
       				mWsdpSessionList.remove(i);
       				return;
       			}
       		}
    	}
    }

    /**
     * Linear search that returns the first entry whose ServiceRDP equals the argument. Entries
     * without a service are skipped, and a null service gives null.
     */
    public WsdpSession GetWsdpSession(ServiceRDP service) {
    	if(service != null) {
    		if(mWsdpSessionList != null) {
    			for(WsdpSession wsdpSession : mWsdpSessionList) {
    				if(wsdpSession.getServiceRdp() != null) {
    					if(wsdpSession.getServiceRdp().equals(service)) {
    						return wsdpSession;
    					}
    				}
    			}
    		}
    	}
    	return null;
    }

    /**
     * Matches on WsdpSession.getId(), not on getSession().getInstance() as the other lookups here
     * do. Returns null when the list is empty or nothing matches.
     */
    public WsdpSession GetWsdpSession(int instanceID) {
    	if(mWsdpSessionList == null) return null;
    	if(mWsdpSessionList.isEmpty()) return null;
    	for(int i = 0; i<mWsdpSessionList.size(); i++) {
    		WsdpSession wsdpSession = mWsdpSessionList.get(i);
    		if( wsdpSession.getId() == instanceID ) {
    			return wsdpSession;
    		}
    	}
    	return null;
    }

    /**
     * Returns the live shared list, so a caller that changes it changes it for every other user.
     */
    public List<WsdpSession> getWsdpSessionList() {
    	return mWsdpSessionList;
    }

    private HotKeyView.HotKeyListener mHotKeyListener = null;

    public HotKeyView.HotKeyListener getHotKeyListener() {
    	return this.mHotKeyListener;
    }

    /**
     * Single slot: a new listener replaces the old one, and null clears it.
     */
    public void setHotKeyListener(HotKeyView.HotKeyListener listener) {
    	this.mHotKeyListener = listener;
    }

	/**
	 * Order matters here. Logging and the crash handler come first, then locale and the portal
	 * SDK, then the databases. The bookmark and history gateways must exist before their static
	 * getters are used, and initOEM runs last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		/***********************
		 * 初始化日志
		 */
		log.init("vpn", BuildConfig.FLAVOR, getDevInfo(), this.getApplicationContext());

		/***********************
		 * 意外情况处理
		 */
		CrashHandler.getInstance().setDefault(getApplicationContext());

		//关闭 Android P 的警告弹窗
		DeviceUtil.closeAndroidPWarningDialog();
    /**********************
     * 切换语系
     */
    Language.initLocale(getApplicationContext());
		// SDK 初始化
		SPApplication.spInitApp(this);
		SPLoginActivity.initSecurePortal(this);

		//设定日志打印
		PLog.i(TAG, "plant release tree");
		// From here on, Timber output goes through LogReleaseTree.
		Timber.plant(new LogReleaseTree());

		//初始化数据库
		DownloadDB downloadDB = new DownloadDB(this);
		downloadDB.initialize();

		//初始化帮助文档
		SettingDB settingDB = new SettingDB(this);
		settingDB.initHelp();

		// Init WelneNia bookmarks
		bookmarkDB = new BookmarkDB(this);
		// Each gateway wraps the database created on the line before it. getManualBookmarkGateway
		// and getQuickConnectHistoryGateway return null until this point.
		manualBookmarkGateway = new ManualBookmarkGateway(bookmarkDB);
		historyDB = new HistoryDB(this);
		quickConnectHistoryGateway = new QuickConnectHistoryGateway(historyDB);

		// Init app settings
		GlobalSettings.init(this);
		// Read once at startup; nothing in this class updates it afterwards.
		ConnectedTo3G = NetworkStateReceiver.isConnectedTo3G(this);

		// 监听屏幕开关
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered on the Application context with no unregister here, so the receiver lasts for
		// the whole process.
		registerReceiver(new ScreenReceiver(), intentFilter);

        /**
         *  其他三方库初始化
         */
        //图片加载库
        Fresco.initialize(this);
	    
	    initOEM();
	}

    /**
     * Checks the flags in a fixed order and takes the first true branch. As the isOem methods are
     * written here, every check is false, so the final else sets the default package name. The SM2
     * branch sets up a crypto library by reflection instead of setting a name. The CAEP branch
     * leaves the field as it was.
     */
    private void initOEM(){
	    if (isOemJYGX()){
	    	LibSecIDSDKLite.secid_oem_package_name = PACKAGENAME_ID_JYGX;
		} else if (isOemGOME()){
			LibSecIDSDKLite.secid_oem_package_name = PACKAGENAME_ID_GOME;
		} else if (isOemCHD()){
			LibSecIDSDKLite.secid_oem_package_name = PACKAGENAME_ID_CHD;
		} else if (isOemSM2()){
			initHaitaiKey();
		} else if (isOemJHSLD()){
			LibSecIDSDKLite.secid_oem_package_name = PACKAGENAME_ID_JHSLD;
		} else if (isOemGOMEDQ()){
			LibSecIDSDKLite.secid_oem_package_name = "com.gomedq.id";
		} else if (isOemCEIC()){
			LibSecIDSDKLite.secid_oem_package_name = "com.ceic.id";
		} else if (isOemTxbz()){
			LibSecIDSDKLite.secid_oem_package_name = "com.txbz.id";
		} else if (isOemMaipu()){
			LibSecIDSDKLite.secid_oem_package_name = "com.maipu.id";
		} else if (isOemCAEP()){
			// CAEP 不指定包名
		} else if (isOemQDZC()){
			LibSecIDSDKLite.secid_oem_package_name = "com.qdzc.id";
		} else {
	    	LibSecIDSDKLite.secid_oem_package_name = "com.cetc55.id";
		}
    }
	/**
	 * Returns null if the package manager cannot find this app's own package; the exception is
	 * only printed.
	 */
	public PackageInfo getAppInfo() {
		PackageInfo pi = null;
		PackageManager pm = this.getPackageManager();
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	public static ManualBookmarkGateway getManualBookmarkGateway() {
		return manualBookmarkGateway;
	}

	public static QuickConnectHistoryGateway getQuickConnectHistoryGateway() {
		return quickConnectHistoryGateway;
	}

	private static void load() {
		PLog.v("LibWelneNia", "Trying to load library welnenia-android from LD_PATH: " + System.getProperty("java.library.path"));

		try {
			// Only UnsatisfiedLinkError is caught. Any other error thrown while loading propagates
			// out of the constructor.
			System.loadLibrary("jpeg");
			System.loadLibrary("freeimage");
			System.loadLibrary("welnenia-android");
			LibWelneNia.isWorked = true;
		} catch (UnsatisfiedLinkError e) {
			LibWelneNia.isWorked = false;

			PLog.e("LibWelneNia", e.toString(), e);
		}
	}

	/**
	 * Runs on the Timer's own thread. It loops over a copy of the map's values, so sessions
	 * created or freed meanwhile do not disturb it. It asks the native side to disconnect each
	 * instance but leaves the map entries in place, then empties the WsdpSession list.
	 */
	private static class DisconnectTask extends TimerTask {
		@Override
		public void run() {

			PLog.v("DisconnectTask", "Doing action");
			Collection<SessionState> sessions = getSessions();
			for (SessionState session : sessions)
				LibWelneNia.disconnect(session.getInstance());
			
			if(mWsdpSessionList != null)
				mWsdpSessionList.clear();
		}
	}

	/**
	 * Disconnect all connections.
	 */
	public static void DisconnectAll() {
		// The task runs at once on the timer's own thread. A timer already there is cancelled first.
		cancelDisconnectTimer();
		disconnectTimer = new Timer();
		disconnectTimer.schedule(new DisconnectTask(), 0);
	}
	
	/**
	 *  Starts a disconnect timer based on the value saved in the app preferences
	 */
	public static void startDisconnectTimer() {
		// The timeout is in minutes. For example, 5 becomes 5 * 60 * 1000 = 300000 ms. Zero or a
		// negative value starts nothing and leaves any running timer as it is.
		int timeout = GlobalSettings.getDisconnectTimeout();
		if (timeout > 0) {
			cancelDisconnectTimer();
			disconnectTimer = new Timer();
			disconnectTimer.schedule(new DisconnectTask(), timeout * 60 * 1000);
		}
	}

	/**
	 *  Stop the disconnect timer if it's running, otherwise do nothing
	 */
	public static void cancelDisconnectTimer() {
		// cancel() stops the timer after any running task, and purge() drops its cancelled tasks.
		// Setting the field to null makes the next start build a fresh Timer, since a cancelled
		// Timer cannot schedule again.
		if (disconnectTimer != null) {
			disconnectTimer.cancel();
			disconnectTimer.purge();
			disconnectTimer = null;
		}
	}
	
	/**
	 * Allocates the native instance first, then registers the session under that id. The caller
	 * must later pass the same id to freeSession to release the native instance.
	 */
	public static SessionState createSession(BookmarkBase bookmark) {
		SessionState session = new SessionState(LibWelneNia.newInstance(), bookmark);
		sessionMap.put(session.getInstance(), session);
		return session;
	}

	public static SessionState getSession(int instance) {
		return sessionMap.get(instance);
	}

	/**
	 * Returns a copy, so callers can iterate without holding the map's lock while other threads
	 * add or free sessions.
	 */
	public static Collection<SessionState> getSessions() {
		return new ArrayList<SessionState>(sessionMap.values());
	}

	/**
	 * Unknown ids are ignored, so a registered instance is freed only once through this path. The
	 * containment check and the removal are two separate calls on the synchronized map, not one
	 * atomic step.
	 */
	public static void freeSession(int instance) {
		if (sessionMap.containsKey(instance)) {
			sessionMap.remove(instance);
			LibWelneNia.freeInstance(instance);
		}
	}

	/**
	 * Adds the event type and param, then a snapshot of the list as int[n][2] rows of {native
	 * instance, service id}, with 0 wherever either is missing. For example, one entry with
	 * instance 7 for service 3 and one entry with neither gives {{7,3},{0,0}}.
	 */
	private void sendRDPNotification(int type, int param){
		Intent intent = new Intent(ACTION_EVENT_WELNENIA);
		intent.putExtra(EVENT_TYPE, type);
		intent.putExtra(EVENT_PARAM, param);
		
		if(mWsdpSessionList != null){
			int[][] session_info = new int[mWsdpSessionList.size()][];
			int index = 0;
			for(WsdpSession item : mWsdpSessionList){
				session_info[index] = new int[]{0,0};
				session_info[index][0] = (item.getSession() != null) ? item.getSession().getInstance() : 0;
				if(item.getServiceRdp() != null)
					session_info[index][1] = item.getServiceRdp().getId();
				index ++;
			}

			intent.putExtra(EVENT_SESSINFO, session_info);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@Override
	public void OnConnectionSuccess(int instance) {
		PLog.v(TAG,"OnConnectionSuccess");
		// Called from the native layer through LibWelneNia. The instance id goes out as
		// EVENT_PARAM.
		sendRDPNotification(WELNENIA_EVENT_CONNECTION_SUCCESS, instance);
	}

	@Override
	public void OnConnectionFailure(int instance) {
		PLog.v(TAG,"OnConnectionFailure");
		sendRDPNotification(WELNENIA_EVENT_CONNECTION_FAILURE, instance);
	}

	@Override
	public void OnDisconnecting(int instance) {
		PLog.v(TAG,"OnDisconnecting");
		// Uses the same DISCONNECTED type as OnDisconnected, so receivers cannot tell the two
		// apart. The entry leaves the list only after the broadcast, so this broadcast still
		// includes it.
		sendRDPNotification(WELNENIA_EVENT_DISCONNECTED, instance);
		
		this.RemoveWsdpSessionByInst(instance);
	}

	@Override
	public void OnDisconnected(int instance) {
		PLog.v(TAG,"OnDisconnected");
		// Same broadcast and removal as OnDisconnecting. When both callbacks fire, the second
		// removal finds nothing and returns.
		sendRDPNotification(WELNENIA_EVENT_DISCONNECTED, instance);
		this.RemoveWsdpSessionByInst(instance);
	}

	@Override
	public void OnWebpCompress(int rawSize, int compSize) {
		// Unlike the other events, this one carries the sizes under "raw" and "comp" instead of
		// EVENT_PARAM, and it has no session snapshot.
		Intent intent = new Intent(ACTION_EVENT_WELNENIA);
		intent.setPackage(this.getPackageName());
		intent.putExtra(EVENT_TYPE, WELNENIA_EVENT_COMPRESS);
		intent.putExtra("raw", rawSize);
		intent.putExtra("comp", compSize);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}


	/**
	 * Matches on the service id, so true means some listed session is serving the RDP service with
	 * that id.
	 */
	public boolean RdpIsRunning(int id) {
		for (WsdpSession ws : mWsdpSessionList){
			if (ws.getServiceRdp() != null && ws.getServiceRdp().getId() == id)
				return true;
		}
		return false;
	}


	/**
	 * Fixed flags: among these, only isOemZSSZ returns true. The string-based checks compare
	 * OEM_NAME instead.
	 */
	public static boolean isOemSM2() {
		return false;
	}

	public static boolean isOemGOME() {
		return false;
	}
	public static boolean isOemCHD() {
		return false;
	}
	public static boolean isOemTianji() { return OEM_NAME.equals("tianji"); }
	public static boolean isOemJYGX() {
		return false;
	}
	public static boolean isOemJtyh() { return OEM_NAME.equals("jtyh"); }
	public static boolean isOemZjga() { return OEM_NAME.equals("zjga"); }
	public static boolean isOemBfgy() { return OEM_NAME.equals("bfgy"); }
	public static boolean isOemGxgf() { return OEM_NAME.equals("gxgf"); }
	public static boolean isOemXyzf() { return OEM_NAME.equals("xyzf"); }
	public static boolean isOemCssg() {
		return false;
	}
	public static boolean isOemFJM() { return false; }
	/**
	 * Follows isOemSM2, so as written it is false too.
	 */
	public static boolean isOemGM() {
		return isOemSM2();
	}
	public static boolean isOemCaini() { return false; }
	public static boolean isOemHNU() { return false; }
	public static boolean isOemDingDing() { return false; }
	public static boolean isOemBJCA() { return false; }
	public static boolean isOemZSSZ() { return true; }
	public static boolean isOemJHSLD() { return false; }

	public static boolean isOemBoe() { return false; }

	public static boolean isOemGOMEDQ() { return false; }

    public static boolean isOemCEIC() { return false; }

    public static boolean isOemTxbz() { return false; }

    public static boolean isOemMaipu() { return false; }

    public static boolean isOemMO() { return false; }

	public static boolean isOemCAEP() { return false; }

	public static boolean isOemZsh(){
		return OEM_NAME.equals("zsh_otp");
	}

	public static boolean isOemQDZC() { return false; }
	/**
	 * Accepts every session.
	 */
	public boolean isValidate(SessionState sess) { return true; }

	/**
	 * An address without '@' is replaced by alias_ip. For example, "user@host" is returned as is,
	 * while "host" becomes alias_ip. A null address throws NullPointerException from indexOf.
	 */
	public static String getZshAddress(String address){
		return (address.indexOf("@") == -1) ? alias_ip : address;
	}

	public static boolean isShowUploadLog(){
		// True for every OEM except the one whose OEM_NAME is "jtyh".
		return !isOemJtyh();
	}

	/**
	 * 加密库的初始化
	 */
	private void initHaitaiKey(){
		// Looked up by reflection, so the app still runs when that library is absent. A missing
		// class or static SetPackage(Context) method is only printed.
		String secHTCLibJniClass = "com.haitaichina.htclib.HTCLibJni";
		try {
			Class<?> secHTCLibJniClz = Class.forName(secHTCLibJniClass);
			Method setMethod = secHTCLibJniClz.getMethod("SetPackage", Context.class);
			setMethod.invoke(null, this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void initStetho(){
		// Same reflective pattern: calls the static initializeWithDefaults(Context) if the class
		// is present, and otherwise only prints the exception.
		String stethoClazzStr = "com.facebook.stetho.Stetho";
		try {
			Class stethoClazz = Class.forName(stethoClazzStr);
			Method setMethod = stethoClazz.getMethod("initializeWithDefaults", Context.class);
			setMethod.invoke(null, this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备信息
	 */
	private String getDevInfo(){
		// Builds the device and build header that onCreate passes to log.init. Each line holds one
		// "KEY value" pair, the block sits between two rule lines, and it ends with a blank line.
		StringBuilder sb = new StringBuilder();
		sb.append("======================================\n");
		sb.append("DISPLAY ").append(Build.DISPLAY).append('\n');
		sb.append("PRODUCT ").append(Build.PRODUCT).append('\n');
		sb.append("MODEL ").append(Build.MODEL).append('\n');
		sb.append("DEVICE ").append(Build.DEVICE).append('\n');
		sb.append("MANUFACTURER ").append(Build.MANUFACTURER).append('\n');
		sb.append("ANDROID_VERSION ").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("APPLICATION_ID ").append(BuildConfig.APPLICATION_ID).append('\n');
		sb.append("FLAVOR ").append(BuildConfig.FLAVOR).append('\n');
		sb.append("VERSION_CODE ").append(BuildConfig.VERSION_CODE).append('\n');
		sb.append("VERSION_NAME ").append(BuildConfig.VERSION_NAME).append('\n');
		sb.append("BUILD_TIME ").append(BuildConfig.BUILD_TIME).append('\n');
		sb.append("======================================");
		sb.append("\n\n");
		return sb.toString();
	}

	/**
	 * True when OEM_NAME is "jtyh" or "zsh_otp".
	 */
	public static boolean isShowDiagnosis(){
		return isOemJtyh() || isOemZsh();
	}

}
