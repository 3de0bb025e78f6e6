/*
 * An AsyncTask that takes DevicePolicyManager arguments, logs one message in the background and
 * returns null.
 */
package com.welvobex.secmobi.model;

import android.app.admin.DevicePolicyManager;
import android.os.AsyncTask;

import com.secure.PLog;

class wipeDataTask extends AsyncTask<DevicePolicyManager, String, String>{
	@Override
	protected String doInBackground(DevicePolicyManager... managers) {
		PLog.d("wipeDataTask run wipeData");
		
		return null;
	}
}
