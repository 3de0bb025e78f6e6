package com.welvobex.secmobi.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The repeating alarm MqttService sets: it starts MqttService again if it is not running.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MqttService.start(context, "alarm");
	}
}
