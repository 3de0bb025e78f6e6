/* Replacement for the outside library com.esg.common (not available from any registry):
 * the merged log file and sharing a file through a FileProvider. */
package com.esg.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.esg.common.base.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /** Copies the app's log into one file beside it and returns its path. */
    public static String mergeLog() {
        File src = log.getLogFile();
        if (src == null) return "";
        File merged = new File(src.getParentFile(), "merged.log");
        try (FileOutputStream out = new FileOutputStream(merged)) {
            if (src.exists()) {
                try (FileInputStream in = new FileInputStream(src)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            log.e("FileUtil", "merge log: " + e);
        }
        return merged.getAbsolutePath();
    }

    public static void shareFile(Context context, String authority, String path, String title) {
        Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static String removeWhitespace(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }
}
