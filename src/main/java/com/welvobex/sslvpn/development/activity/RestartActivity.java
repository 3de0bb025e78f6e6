/*
 * Relaunches the VPN address screen: each time this activity starts, it opens VpnAddrActivity and
 * finishes itself.
 */
package com.welvobex.sslvpn.development.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.esg.common.base.log;
import com.welvobex.secmobi.activity.VpnAddrActivity;

public class RestartActivity extends Activity{

	private static final String TAG = "VersionActivityLog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.d("this is VersionActivity!");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to this activity opens the address screen again.
		Intent intent = new Intent(this,VpnAddrActivity.class);
		startActivity(intent);
		finish();
		
	}
}
