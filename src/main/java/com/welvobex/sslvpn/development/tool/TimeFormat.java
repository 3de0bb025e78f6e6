package com.welvobex.sslvpn.development.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps for the loginInfo table, whose queries order rows by add_time as text: the format
 * sorts as text in time order.
 */
public class TimeFormat {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static long last = 0;

	/** Now. */
	public static String GetDateTime() {
		return GetDateTime(0);
	}

	/**
	 * 1: a preset address, older than any address the user entered; 2: the address just used,
	 * newer than every timestamp handed out before; otherwise now.
	 */
	public static synchronized String GetDateTime(int mode) {
		if (mode == 1) {
			return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(0));
		}
		long now = System.currentTimeMillis();
		if (mode == 2 && now <= last) {
			now = last + 1;
		}
		last = Math.max(last, now);
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(now));
	}
}
