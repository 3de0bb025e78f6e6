package com.welnenia.freerdpcore.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's RDP settings, read from its default preferences.
 */
public class GlobalSettings {
	private static final String PREF_DISCONNECT_TIMEOUT = "session.disconnect_timeout";
	private static SharedPreferences settings = null;

	public static void init(Context context) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Minutes a session stays connected with the screen off; 0 keeps it connected. */
	public static int getDisconnectTimeout() {
		return settings == null ? 0 : settings.getInt(PREF_DISCONNECT_TIMEOUT, 0);
	}
}
