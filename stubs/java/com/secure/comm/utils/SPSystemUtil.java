/* Replacement for the outside SDK com.secure.comm (not available). */
package com.secure.comm.utils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SPSystemUtil {
    /** The build time of an apk: the newest entry time in the archive, in ms (0 when unreadable). */
    public static long getAppPackTimeOfApkFile(String apk) {
        long newest = 0;
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) newest = Math.max(newest, e.nextElement().getTime());
        } catch (Exception ignored) {
            return 0;
        }
        return newest;
    }
}
