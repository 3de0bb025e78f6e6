package com.welnenia.freerdpcore.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off starts the RDP disconnect timer; screen on cancels it.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			GlobalApp.startDisconnectTimer();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			GlobalApp.cancelDisconnectTimer();
		}
	}
}
