/* Replacement for the outside library com.esg.common (not available from any registry). */
package com.esg.common.utils;

import com.esg.common.base.log;

public class DeviceUtil {
    /** The "hidden API" warning of Android P is a platform dialog; this host shows none. */
    public static void closeAndroidPWarningDialog() {
        log.i("DeviceUtil", "no Android P warning dialog to close on this host");
    }
}
