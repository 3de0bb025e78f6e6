/*
 * Tracks whether the device's active network is a connected mobile-data link and stores that in
 * the shared GlobalApp flag each time the receiver fires.
 */
package com.welnenia.freerdpcore.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps GlobalApp.ConnectedTo3G up to date when the connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public static boolean isConnectedTo3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like having no active network, so the check
		// yields false instead of failing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected TYPE_MOBILE network counts; Wi-Fi or no network at all gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read; the state is queried again, so the flag always reflects the
		// network at delivery time.
		GlobalApp.ConnectedTo3G = isConnectedTo3G(context);
	}
}
