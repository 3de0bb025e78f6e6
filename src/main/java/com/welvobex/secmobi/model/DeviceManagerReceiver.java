/*
 * Handles the system's device admin callbacks for the component that DeviceManagerControl
 * registers and answers each one with a short toast. Deactivation also calls
 * SPLibBridge.eraseVSpace after its toast.
 */
package com.welvobex.secmobi.model;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welvobex.sslvpn.R;
import com.secure.sportal.jni.SPLibBridge;

/** 
 * 
 * 继承至DeviceAdminReceiver,同时通过监听系统广播 为我的应用程序提供设备管理功能  
 */

public class DeviceManagerReceiver extends DeviceAdminReceiver {

	void showToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	String getStringById(Context context, int id) {
		return context.getString(id);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);
	}
	
	/**
	 * 已激活设备管理器
	 */
	@Override
	public void onEnabled(Context context, Intent intent) {
		showToast(context, getStringById(context, R.string.DeviceManagerStart));
	}

	/**
	 * 已关闭设备管理器 
	 */
	@Override
	public void onDisabled(Context context, Intent intent) {
		showToast(context, getStringById(context, R.string.DeviceManagerStop));
		// This runs on every deactivation, whether it comes from stopDM's removeActiveAdmin or
		// from the user in system settings.
		SPLibBridge.eraseVSpace();
	}
	
	/**
	 * 需要关闭设备管理器 
	 */
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		// The system shows this text as a warning when the user asks to deactivate the admin.
		return getStringById(context, R.string.DeviceStopTip);
	}
	
	
	@Override
	public void onLockTaskModeEntering(Context context, Intent intent,
			String pkg) {
		
		// The toast text is the callback's name itself, not a string resource.
		showToast(context, "onLockTaskModeEntering");
	}
	
	
	@Override
	public void onLockTaskModeExiting(Context context, Intent intent) {
		showToast(context, "onLockTaskModeExiting");
		
	} 
}
