/* Replacement for the outside SDK com.secure (not available): logs through the app's log,
 * so the merged log holds these lines. A first String argument with % and further
 * arguments is a format; a Throwable is logged with its stack. */
package com.secure;

import android.util.Log;

import com.esg.common.base.log;

public class PLog {
    public static void d(Object first, Object... rest) { log.write("D", text(first, rest)); }
    public static void i(Object first, Object... rest) { log.write("I", text(first, rest)); }
    public static void v(Object first, Object... rest) { log.write("V", text(first, rest)); }
    public static void w(Object first, Object... rest) { log.write("W", text(first, rest)); }
    public static void e(Object first, Object... rest) { log.write("E", text(first, rest)); }

    public static String text(Object first, Object... rest) {
        if (first instanceof Throwable) return Log.getStackTraceString((Throwable) first);
        String s = String.valueOf(first);
        if (rest == null || rest.length == 0) return s;
        if (s.contains("%")) {
            try {
                return String.format(s, rest);
            } catch (RuntimeException ignored) {
                // not a format: fall through
            }
        }
        StringBuilder b = new StringBuilder(s);
        for (Object o : rest) {
            b.append(" ").append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return b.toString();
    }
}
