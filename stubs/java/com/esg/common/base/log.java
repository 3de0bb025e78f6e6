/* Replacement for the outside library com.esg.common (not available from any registry):
 * the app's log. Each line goes to logcat and to a log file in the app's storage. */
package com.esg.common.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class log {
    private static String tag = "vpn";
    private static File logFile;

    public static synchronized void init(String appTag, String flavor, String devInfo, Context context) {
        tag = appTag;
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        logFile = new File(dir, appTag + "_" + flavor + ".log");
        write("I", "device " + devInfo);
    }

    public static File getLogFile() {
        return logFile;
    }

    public static void d(String msg) { write("D", msg); }
    public static void d(String t, String msg) { write("D", t + ": " + msg); }
    public static void i(String msg) { write("I", msg); }
    public static void i(String t, String msg) { write("I", t + ": " + msg); }
    public static void e(String msg) { write("E", msg); }
    public static void e(String t, String msg) { write("E", t + ": " + msg); }
    public static void v(String msg) { write("V", msg); }
    public static void w(String t, String msg) { write("W", t + ": " + msg); }

    public static synchronized void write(String level, String msg) {
        Log.println("E".equals(level) ? Log.ERROR : "W".equals(level) ? Log.WARN : Log.INFO, tag, String.valueOf(msg));
        if (logFile == null) return;
        try (FileWriter w = new FileWriter(logFile, true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + " " + msg + "\n");
        } catch (IOException ignored) {
            // the log must never break the app
        }
    }
}
