/*
 * Collects stateless static helpers used across the app: masking for the log, SHA-1 hex digests,
 * package and network checks, a timestamp, URL-decoding and MIME lookup. No helper keeps state
 * between calls.
 */
package com.welvobex.sslvpn.development.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.MimeTypeMap;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the app.
 */
public class Util {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Masks data for the log. Mode 0 keeps the first and last 4 characters, 1 keeps only the
	 * first 4, 2 keeps a URL's scheme and host.
	 */
	public static String dataDesensitization(String data, int mode) {
		if (data == null || data.isEmpty()) {
			return "";
		}
		if (mode == 2) {
			int start = data.indexOf("://");
			int end = data.indexOf('/', start < 0 ? 0 : start + 3);
			return end < 0 ? data : data.substring(0, end) + "/***";
		}
		int keep = 4;
		// Values of 8 characters or fewer are masked whole, so the kept ends never reveal the
		// entire value; "abcdefghij" gives "abcd***ghij" in mode 0 and "abcd***" in mode 1, and
		// any mode other than 0 or 2 acts like 1.
		if (data.length() <= keep * 2) {
			return "***";
		}
		return data.substring(0, keep) + "***" + (mode == 0 ? data.substring(data.length() - keep) : "");
	}

	public static String encryptoSHA1(String text) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// %02x prints a negative byte as its unsigned value (-1 as "ff"), so the 20-byte
			// digest becomes 40 lowercase hex characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	/** The text with its %-escapes decoded as UTF-8. */
	public static String getUTF8String(String text) {
		try {
			// A malformed escape such as a lone "%" throws IllegalArgumentException, which is
			// caught so the input comes back undecoded; "+" decodes to a space.
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** The MIME type of a file by its name's extension; any type when unknown. */
	public static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
		return type != null ? type : "*/*";
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; that case and a missing
		// service both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
