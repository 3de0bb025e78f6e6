/*
 * Loads the "deviceManager" native library when the class loads and exposes one native request
 * call; native code calls JavaCallback, which stores the message in MqttService.JniMsg.
 */
package com.welvobex.secmobi.model;

import com.secure.PLog;

public class DMJni {
	

	static{
		System.loadLibrary("deviceManager");
	}

	public native int request(int type,String poky);
	
	public String JavaCallback(String mesg){
		PLog.d("JavaCallback called: " + mesg);
		MqttService.JniMsg = mesg;
		return "JavaCallback return String";
	}
}
