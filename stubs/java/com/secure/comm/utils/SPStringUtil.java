/* Replacement for the outside SDK com.secure.comm (not available). */
package com.secure.comm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPStringUtil {
    public static String opt(String s) {
        return s == null ? "" : s;
    }

    /** The number in s, or -1 when it is not one. */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String formatMills(long ms, boolean withTime) {
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).format(new Date(ms));
    }
}
