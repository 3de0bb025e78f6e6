/*
 * Runs a background thread that drives the native DMJni client. The thread first sends START with
 * JSON connection settings built from the first stored login host, then sends LOOP every two
 * seconds while the status saved in the "mqttDB" preferences is STATUS_LOOP. Each loop result is
 * posted to a main-looper Handler, which runs any gateway command waiting in JniMsg, and
 * checkPhoneLost counts non-zero results so it can erase the workspace after a policy limit.
 * start(), stop() and the thread coordinate only through that saved status. stop(context, true)
 * also arms a five-second repeating alarm, which the thread cancels once it is running.
 */
package com.welvobex.secmobi.model;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.services.LoginInfoDB;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;
import com.secure.comm.utils.SPDeviceUtil;
import com.secure.sportal.jni.SPLibBridge;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttService extends Service {

	/**
	 * Service states saved under the key "Status"; the thread keeps looping only while the stored
	 * value is STATUS_LOOP.
	 */
	public static final int STATUS_STOP = 1;
	public static final int STATUS_START = 2;
	public static final int STATUS_LOOP = 3;
	
	/**
	 * Request codes for DMJni.request: START takes a JSON string, LOOP polls once, and STOP ends
	 * the session.
	 */
	private static final int START = 0;
	private static final int LOOP = 1;
	private static final int STOP = 2;
	
	
	/**
	 * The what value for loop-result messages; NULL_RESTARTSTR takes the place of the loop result
	 * in msg.obj to tell the handler to clear restartStr.
	 */
	private static final int THREAD_LOOP_RET = 34679;
	private static final int NULL_RESTARTSTR = 87654;
	
	private Handler serviceHandler = null;
	private DeviceManagerControl dMControl = null;
	/**
	 * Counts start() calls made while the status is STATUS_START; the first such call is ignored
	 * and the second restarts the service.
	 */
	private static int err = 0;	
	
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Consecutive non-zero loop results, mirrored to the "LostTime" preference so the count
	 * survives a restart.
	 */
	private long lostTimeCount = 0;
	/**
	 * Lost-device limit in days, copied from the gateway policy and saved as "eraseOnTimeout";
	 * zero turns the timed erase off.
	 */
	private int eraseOnTimeout = 0;

	/**
	 * JSON text holding an integer "device_action"; doJniCmd consumes it and sets it back to null.
	 */
	public static String JniMsg = null;
	/**
	 * New START parameters passed in by start() while the loop runs; the thread resends START with
	 * them and the handler then clears this field.
	 */
	private static String restartStr;
	

	/**
	 * Created lazily by setStatus and getStatus and shared by every caller in the process.
	 */
	private static SharedPreferences pre = null;
	private static SharedPreferences.Editor edit = null;
	
	
	/**
	 * Uses commit rather than apply, so the write has finished before this returns and the
	 * thread's next getStatus call sees it.
	 */
	public static void setStatus(Context context,int status){
		if (pre == null) {
			pre =context.getSharedPreferences("mqttDB", MODE_PRIVATE);
		}	
		if (edit == null) {
			edit = pre.edit();
		}
		edit.putInt("Status", status);
		edit.commit();		
	}
	private static int getStatus(Context context) {
		if (null == pre) {
			pre = context.getSharedPreferences("mqttDB", context.MODE_PRIVATE);
		}
		// Returns STATUS_STOP when no status has been saved yet.
		return pre.getInt("Status", STATUS_STOP);
		
	}
	public static void start(Context context,String restart) {
		
		if (!GlobalApp.mqtt_enable) {
			return;
		}
		int ret_status = getStatus(context);
		PLog.d("service runing status is " + ret_status);
		// While the loop is running no new start is needed; a non-null restart value is stored for
		// the thread to pick up on a later pass.
		if (ret_status == STATUS_LOOP){
			if (restart != null) {
				PLog.d("init new mqttServer => " + restart);
				restartStr = restart;
			}
			return;
		}else if(ret_status == STATUS_START){
			// This is a post-increment. With err at 0 the test is 0 < 1, so the first call
			// returns. The next call sees 1 < 1, which is false, so it falls through and a service
			// left in STATUS_START is restarted on the second try.
			if ((err++) < 1) {
				return;
			}
		}	
		err = 0;
		PLog.e("starting MqttService...");
		
		try {
			context.startService(new Intent(context, MqttService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop(Context context, boolean real) {
		if (!GlobalApp.mqtt_enable) {
			PLog.d("mqtt is off, stop MqttService exit");
			return;
		}
		PLog.e("stop MqttService...");
		// Writing STATUS_STOP first makes the loop break at its next status check, after which the
		// thread sends STOP to DMJni itself.
		setStatus(context,STATUS_STOP);
		if (real) startMqttAlarm(context);
		try {
			context.stopService(new Intent(context, MqttService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent inIntent) {
		PLog.e("onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PLog.e("onCreate");
	}

	@Override
	public int onStartCommand(Intent inIntent, int flags, int startId) {
		PLog.e("onStartCommand");
		// Created once per service instance on the main looper, so doJniCmd and its toasts run on
		// the UI thread.
		if (serviceHandler == null) {
			serviceHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Only THREAD_LOOP_RET messages carry an Integer in obj; any other message is
					// treated as result 0.
					int ret = (msg.what == THREAD_LOOP_RET) ? (Integer) msg.obj : 0;
					
					if (ret == NULL_RESTARTSTR) {
						restartStr = null;
					}
					// Runs for every message whatever the result, so a waiting JniMsg is handled
					// within one loop pass.
					doJniCmd(getApplication());
				}
			};
		}
		// STATUS_START marks a start in progress until the thread reaches its loop. Each call
		// starts another mqttThread. START_NOT_STICKY tells the system not to recreate the service
		// after it is killed.
		setStatus(getApplicationContext(),STATUS_START);
		new mqttThread().start();
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		PLog.d("onDestroy");
		super.onDestroy();
	}

	/**
	 * Compares the class names of up to 100 running services with this class's name; returns false
	 * for a null context.
	 */
	public static boolean isMqttRun(Context inContext) {
		final String MqttServiceName = "com.welvobex.secmobi.model.MqttService";
		if (TextUtils.isEmpty(MqttServiceName) || inContext == null) {
			return false;
		}
		ActivityManager mActivityManager = (ActivityManager) inContext.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> mServiceList = (ArrayList<ActivityManager.RunningServiceInfo>) mActivityManager.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo serviceInfo : mServiceList) {
			if (MqttServiceName.equals(serviceInfo.service.getClassName().toString())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * get Jni param.
	 */
	public String getJniParamFromDB(Context mContext){
		
		// Returns null when the context is null, when no host is stored, or when the first host
		// has no LoginInfo; the thread then uses its loopback fallback.
		if (mContext == null) return null;
		
		PLog.d("getJniParamFromDB...");
		
		ArrayList<String> vpnaddrDatas = new ArrayList<String>();
		vpnaddrDatas.clear();
		
		LoginInfoDB mdb = LoginInfoDB.getInstance(mContext);
		vpnaddrDatas = mdb.findHost(1);
		
		if( vpnaddrDatas == null){
			PLog.e("vpnaddrDatas is null");
			return null;
		}
		if ( vpnaddrDatas.isEmpty()) {
			PLog.e("vpnaddrDatas is empty");
			return null;
		}
		
		int index = vpnaddrDatas.size();
		PLog.d("vpnaddrDatas size=" + index);
		if (index < 1 ) {
			return null;
		}
		
		// Only the first host returned by findHost(1) is used.
		LoginInfo loginInfo = mdb.findByHost(vpnaddrDatas.get(0));
		if ( loginInfo == null) {
			PLog.e("loginInfo is null");
			return null;
		}
		
		String mHost = loginInfo.getHost();
		int mPort = loginInfo.getPort();
		
		
		// For this OEM a host such as "gw@extra" is cut to the part before the first "@", which
		// gives "gw".
		if (GlobalApp.isOemZsh() && mHost.indexOf("@") != -1) {				
			PLog.e("reslove addr is " + mHost);
			String[] split = mHost.split("@");
			if (split.length > 0) {
				PLog.d("split item is " + split[0]);
				mHost = split[0];
			}
		}
		
		PLog.e("get host:port =>" + mHost + ":" + mPort);
		
		JSONObject jsonObject = null; 
		try {
			jsonObject = new JSONObject();
			jsonObject.put("servername", mHost);
			jsonObject.put("serverport", mPort);
			jsonObject.put("id", SPDeviceUtil.getDeviceInfo(getApplicationContext()).get("devid"));
			jsonObject.put("keep_alive", 150);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PLog.d("init json ok => " + jsonObject.toString());
		return jsonObject.toString();
	}
	
	/**
	 * do jni.cmd.
	 */
	private void doJniCmd(Context mContext){
		if (JniMsg == null) {
			return;
		}
		PLog.d("doJniCmd enter...");
		int devAction = 0;
		try {
			// JniMsg is cleared on both the failure path and the success path, so each command
			// runs at most once even though the handler calls this method on every pass.
			JSONObject jsonObject = new JSONObject(JniMsg);
			devAction = jsonObject.getInt("device_action");
		} catch (JSONException e) {
			e.printStackTrace();
			JniMsg = null;
			return;
		}
		JniMsg = null;
		
		
		if (null ==mContext ) {
			PLog.e("input param error");
			return;
		}
		
		// Created on first use and kept for the life of the service instance.
		if (dMControl == null) {
			PLog.d("init DeviceManagerControl...");
			dMControl = new DeviceManagerControl(getApplicationContext());
		}
		// Actions 2 and 4 need device administration; when it is off, the user sees a toast and
		// the command is dropped.
		if (!dMControl.isEnable() && (devAction == 2 || devAction == 4) ) {
			PLog.e("DM is not Enable");
			Toast.makeText(mContext,getResources().getString(R.string.mqtt_dm_disable), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (devAction == 1) {
			SPLibBridge.eraseVSpace(); // only the erase-workspace command erases it
		}
		// Action 1 erases the workspace, 2 removes device administration, 4 wipes data, 3 is only
		// logged, and any other value is logged as invalid.
		switch (devAction) {
		case 1:
			PLog.e("Gateway cmd => earse workspace!");
			Toast.makeText(mContext, getResources().getString(R.string.mqtt_eraseWorkspace), Toast.LENGTH_LONG).show();
			break;
		case 2:
			PLog.e("Gateway cmd => remove device administrator!");
			Toast.makeText(mContext, getResources().getString(R.string.mqtt_removeDM), Toast.LENGTH_LONG).show();
			dMControl.stopDM();
			break;
		case 3:
			PLog.e("Gateway cmd => remove secmobi!");
			break;
		case 4:
			PLog.e("Gateway cmd => recovery factory!");
			Toast.makeText(mContext, getResources().getString(R.string.mqtt_recovery), Toast.LENGTH_LONG).show();
			dMControl.WipeData();
			break;
		default:
			PLog.e("Gateway cmd => invaild value:" + devAction);
			break;
		}
	}
	
	/**
	 * check the phone lost model.
	 */
	private void checkPhoneLost(int dmJniLoopRet,int devLostDuration){
		
		// A zero loop result resets the saved counter. It also stores the policy limit in
		// eraseOnTimeout when that limit is non-zero and differs from the one in use.
		if (0 == dmJniLoopRet) {
			if (lostTimeCount != 0) {
				lostTimeCount = 0;
				editor.putLong("LostTime", lostTimeCount);
				editor.commit();
			}
			
			if (null != PublicData.userDataRsp) {
				if (null != PublicData.userDataRsp.policy) {
					if ((0 != PublicData.userDataRsp.policy.vspaceEraseOnTimeout)
							&& (devLostDuration != PublicData.userDataRsp.policy.vspaceEraseOnTimeout)) {
							
						eraseOnTimeout = PublicData.userDataRsp.policy.vspaceEraseOnTimeout;	
						editor.putInt("eraseOnTimeout", eraseOnTimeout);
						editor.commit();
						PLog.d("set eraseOnTimeout: " + eraseOnTimeout + " days");
					}
				}
			}
		}else {
			// Goes up by one per non-zero result, which is about one per loop pass of two seconds
			// or more, not one per second.
			lostTimeCount++;
			editor.putLong("LostTime", lostTimeCount);
			editor.commit();
			
			boolean mVspaceEnable = false;
			if (null != PublicData.userDataRsp) {
				if (null != PublicData.userDataRsp.policy) {
					if (PublicData.userDataRsp.policy.vspaceEnable)
						mVspaceEnable = true;
				}
			}
			// The timed erase applies only when the policy does not enable the workspace or when
			// no policy is loaded.
			if (!mVspaceEnable) {
				long lostTime = lostTimeCount;
				// Converts days to seconds: a 7-day limit gives 7 * 86400 = 604800, so the erase
				// runs on the 604801st consecutive non-zero result. The int product overflows for
				// limits above 24855 days.
				int dateLimit = devLostDuration * 24 * 3600;

				PLog.d("lostTime:" + lostTime + "s, dateLimit:" + dateLimit + "s");
				if ((devLostDuration != 0) && (lostTime > dateLimit)) {
					PLog.e("phone get lost...");
					SPLibBridge.eraseVSpace();
					if (lostTimeCount != 0) {
						lostTimeCount = 0;
						editor.putLong("LostTime", lostTimeCount);
						editor.commit();
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Holds the native client for one service start; its ret, json and msg fields are reused on
	 * every loop pass.
	 */
	class mqttThread extends Thread {
		private DMJni dm = null;
		int ret = 0;
		String json = null;
		Message msg = null;

		@Override
		public void run() {
			PLog.e("mqttThread runing...");
			
			if (preferences == null) {
				preferences = getSharedPreferences("mqttDB", Context.MODE_PRIVATE);
			}
			
			if (editor == null) {
				editor = preferences.edit();
			}
					
			// Saved values are restored only when the in-memory value is zero, so counts from an
			// earlier run carry over.
			if (lostTimeCount == 0 ) {
				lostTimeCount  =  preferences.getLong("LostTime", 0);
			}

			if (eraseOnTimeout == 0) {
				eraseOnTimeout = preferences.getInt("eraseOnTimeout", 0);
			}			
			
			json = getJniParamFromDB(getApplicationContext());
			// Fallback parameters that point at the loopback address when no stored host is
			// available.
			if (null == json) {
				json = "{\"keep_alive\":240,\"serverport\":8195,\"servername\":\"127.0.0.1\",\"id\":\"123456789012345\"}";
			}
			
			PLog.d("Mqtt start param: " + json);
			if (null == dm) {
				PLog.d("init DMJni...");
				dm = new DMJni();
			}else{
				PLog.d("DMJni is ok");
			}
			dm.request(START, json);
			
			if (null == dm) {
				PLog.e("get dmJni is null");
			}
			
			// Cancels the alarm that stop(context, true) armed, now that the loop is about to run.
			stopMqttAlarm(getApplicationContext());
			setStatus(getApplicationContext(),STATUS_LOOP);
			
			while (true) {
				// The status is read again from preferences on each pass, so a stop() call from
				// any thread ends the loop within about one sleep.
				if (getStatus(getApplicationContext()) == STATUS_LOOP){	
					ret = dm.request(LOOP,"");
												
					msg = serviceHandler.obtainMessage();
					msg.what = THREAD_LOOP_RET;
					msg.obj = ret;
					// tell the handler to clear the restart string
					if (null != restartStr) { 
						PLog.e("restart mqtt server=>"+ restartStr);
						dm.request(START, restartStr);				
						msg.obj = NULL_RESTARTSTR;
					}
					serviceHandler.sendMessage(msg);
					
					// Passes the current eraseOnTimeout, so a limit changed on an earlier pass
					// takes effect here.
					checkPhoneLost(ret, eraseOnTimeout);

				}else{
					break;
				}
				try {
					Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}

			PLog.e("mqttThread exit.");
			dm.request(STOP,"");
			// Resets the status after STOP so that a later start() launches a fresh service.
			setStatus(getApplication(),STATUS_STOP);
		}
	}

	/**
	 * cancel the repeating alarm and disable AlarmReceiver.
	 */
	public static void stopMqttAlarm(Context mContext) {
		PLog.e("stopMqttAlarm...");
		Intent inIntent = new Intent("repeating"); // as startMqttAlarm scheduled it, so cancel matches
        inIntent.setClass(mContext, AlarmReceiver.class);
        
        PendingIntent pi = PendingIntent.getBroadcast(mContext,0, inIntent, 0);
        
        AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        
    	ComponentName compName  = new ComponentName(mContext,  AlarmReceiver.class);
		// Disables the receiver without killing the app, so it gets no broadcasts while it stays
		// disabled.
		mContext.getPackageManager().setComponentEnabledSetting(compName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
        
        am.cancel(pi);
	}

	/**
	 * start the repeating alarm and enable AlarmReceiver.
	 */
	private static void startMqttAlarm(Context mContext) {
		PLog.e("startMqttAlarm...");
		Intent inIntent = new Intent(mContext, AlarmReceiver.class);
		inIntent.setAction("repeating");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,0,inIntent, 0);

		long firstime = SystemClock.elapsedRealtime();

		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
		am.cancel(pendingIntent);

		// The alarm fires at once and then every 5000 ms of elapsed time, waking the device each
		// time.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 5000, pendingIntent);
		
		ComponentName compName  = new ComponentName(mContext,  AlarmReceiver.class);
		mContext.getPackageManager().setComponentEnabledSetting(compName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
	}
}
