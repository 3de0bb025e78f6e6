/* Replacement for the outside SDK com.secure.comm (not available): uploads the merged log to
 * the gateway (HTTPS POST /client/log_upload) and tells the user the result. */
package com.secure.comm.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.secure.PLog;
import com.secure.comm.net.SPHttpClient;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

public class SPLogUtil {
    public static void uploadLog(final Context context, final String logFile, final String server, final int port,
                                 final String user, final String ticket) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            boolean ok = false;
            try {
                String url = "https://" + server + ":" + port + "/client/log_upload?user="
                        + Uri.encode(user == null ? "" : user) + "&ticket=" + Uri.encode(ticket == null ? "" : ticket);
                HttpURLConnection conn = SPHttpClient.open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(Files.readAllBytes(new File(logFile).toPath()));
                }
                ok = conn.getResponseCode() == 200;
            } catch (Exception e) {
                PLog.e("uploadLog: " + e);
            }
            final String msg = ok ? "日志上传成功" : "日志上传失败";
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }).start();
    }
}
