/* Replacement for the outside SDK com.secure.comm (not available): a progress dialog around
 * the download of a file; an .apk is handed to the installer when it is complete. */
package com.secure.comm.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SPHttpDownloadPopup {
    public static void download(final Activity activity, final String url, final String localPath,
                                final boolean install, Object unused) {
        final ProgressDialog dlg = new ProgressDialog(activity);
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dlg.setMessage(url.substring(url.lastIndexOf('/') + 1));
        dlg.setCancelable(false);
        dlg.show();
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok = false;
            SPHttpResponse rsp = SPHttpClient.download(url, 0, 0, 0);
            if (rsp.conn != null) {
                try (InputStream in = rsp.conn.getInputStream(); FileOutputStream out = new FileOutputStream(localPath)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        final int pct = rsp.contentLength > 0 ? (int) (done * 100 / rsp.contentLength) : 0;
                        ui.post(() -> dlg.setProgress(pct));
                    }
                    ok = true;
                } catch (Exception ignored) {
                    ok = false;
                }
            }
            final boolean done = ok;
            ui.post(() -> {
                dlg.dismiss();
                if (done && install) {
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(localPath));
                    Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            });
        }).start();
    }
}
