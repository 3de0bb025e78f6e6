/* Replacement for the outside SDK com.secure.comm (not available): device facts from the platform. */
package com.secure.comm.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SPDeviceUtil {
    private static final Map<String, Object> info = new ConcurrentHashMap<>();

    /** One shared, mutable map of device facts ("devid", "antivirus", "model", ...). */
    public static Map<String, Object> getDeviceInfo(Context context) {
        if (!info.containsKey("antivirus")) info.put("antivirus", "0");
        if (context != null && !info.containsKey("devid")) {
            info.put("devid", getDevID_Lagged(context));
            info.put("model", Build.MODEL);
            info.put("os", "Android " + Build.VERSION.RELEASE);
        }
        return info;
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDevID_Lagged(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : (Build.FINGERPRINT + Build.MODEL).hashCode() + "";
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
