/*
 * Wraps DevicePolicyManager calls for one admin component, DeviceManagerReceiver, to request,
 * check or drop admin rights and to apply camera, lock-time, wipe and password policies. The
 * constructor resolves the service and component once, and every later call reuses them. startDM
 * only builds an Intent that the caller must launch, and the policy setters rely on that
 * activation having succeeded.
 */
package com.welvobex.secmobi.model;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welvobex.sslvpn.R;
import com.secure.PLog;

public class DeviceManagerControl {
	private static final String LOG = "DeviceManagerControl";
	private DevicePolicyManager devicePM = null;
	private ComponentName componentName = null;
	private Context mContext = null;

	public DeviceManagerControl(Context context) {
		mContext = context;
		devicePM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Every policy call and isAdminActive is keyed by this component.
		componentName = new ComponentName(mContext, DeviceManagerReceiver.class);
	}

	public Intent startDM() {
		PLog.d("start DeviceManager");
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				mContext.getString(R.string.DeviceStartTip));

		return intent;
	}

	public void stopDM() {
		PLog.d("stop DeviceManager");
		devicePM.removeActiveAdmin(componentName);
	}

	public boolean isEnable() {

		return devicePM.isAdminActive(componentName);
	}
	
	/**
	 * The flag goes straight to setCameraDisabled, so true disables the camera and false
	 * re-enables it, as the log texts show.
	 */
	public void CameraDisable(boolean enabled) {
		
		if(enabled == false)
			PLog.d("CameraEnabled");
		else
			PLog.d("CameraDisabled");
		
		devicePM.setCameraDisabled(componentName, enabled);
	}


	//清除数据
	public void WipeData()
	{
		PLog.d("wipeData ...");
        
        devicePM.wipeData(0);
	}
	
	//锁屏时间
	public void MaximumLockTime(int maximumTimeSec ){
		PLog.d("setMaximumLockTime: " + maximumTimeSec + " second");
		// Seconds become milliseconds, e.g. 300 gives 300000, and the product is computed in int.
		devicePM.setMaximumTimeToLock(componentName, maximumTimeSec*1000);
	}
	
	//密码策略
	public Intent PasswordPolicy(boolean isEnable, boolean Complex, int MinLength) {
		PLog.d("PasswordPolicy: enable(" + isEnable + "), " +
				"isComplex(" + Complex + "), " +
				"MinLength(" + MinLength + ")");

		/**
		 * 以下为开始默认值
		 */

		devicePM.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
		// With the line above, this resets to no quality rule and length 4, so a call with
		// isEnable false clears an earlier stricter policy.
		devicePM.setPasswordMinimumLength(componentName, 4);
		
		if(isEnable)
		{
			
			devicePM.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
			devicePM.setPasswordMinimumLength(componentName, MinLength);
			
			if (Complex)
			{
				// Complex adds at least one letter and one symbol on top of COMPLEX quality, and
				// false sets both minimums back to 0.
				devicePM.setPasswordMinimumLetters(componentName, 1);
				devicePM.setPasswordMinimumSymbols(componentName, 1);
			} else {
				devicePM.setPasswordMinimumLetters(componentName, 0);
				devicePM.setPasswordMinimumSymbols(componentName, 0);
			}
		}

		// Always null, because the policy is applied directly through devicePM.
		return null;
	}
}
