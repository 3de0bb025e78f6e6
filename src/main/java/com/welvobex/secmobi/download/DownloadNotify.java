/*
 * Posts and removes system notifications for the download service. create has to run first: it
 * sets the application context, the notification manager, the channel on API 26 and later, and the
 * large icon. notify then reads the title, text and progress from intent extras keyed by
 * DownloadServiceCtrl.Param and builds one notification. The notification id comes from the same
 * intent, so a second call with the same id replaces the first notification.
 */
package com.welvobex.secmobi.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welvobex.sslvpn.R;

public class DownloadNotify {
    private Context mContext;
    private static final String CHANNEL_ID = "download";
    /**
     * Set by cancel with an id of 0 or less, and cleared only by create. After a cancel-all, every
     * notify call is dropped until create runs again.
     */
    private boolean mCanceled;
    private Bitmap mLargeIcon;
    NotificationManager mNotifyMgr;

    public void create(Context context) {
        mCanceled = false;
        mContext = context.getApplicationContext();
        mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) { // Android 8 shows no notification without a channel
            mNotifyMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.btn_download), NotificationManager.IMPORTANCE_LOW));
        }
        mLargeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
    }

    public void cancel(int id) {
        if (id > 0) {
            mNotifyMgr.cancel(id);
        } else {
            mCanceled = true;
            mNotifyMgr.cancelAll();
        }

    }

    public void notify(Intent intent) {
        if (mCanceled) {
            return;
        } else {
            // A progress of -1 means no progress bar.
            int id = intent.getIntExtra(DownloadServiceCtrl.Param.NOTIFY_ID, DownloadServiceCtrl.NotifyID.MISC);
            String title = intent.getStringExtra(DownloadServiceCtrl.Param.NOTIFY_TITLE);
            String text = intent.getStringExtra(DownloadServiceCtrl.Param.NOTIFY_MSG);
            Bundle extra = intent.getBundleExtra(DownloadServiceCtrl.Param.NOTIFY_EXTRA);
            int sub = intent.getIntExtra(DownloadServiceCtrl.Param.NOTIFY_PROGRESS, -1);
            onNotifyReq(id, title, text, sub, extra);
        }
    }

    private void onNotifyReq(int id, String title, String msg, int progress, Bundle extra) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        if (title != null) {
            mBuilder.setTicker(title);
            mBuilder.setContentTitle(title);
        }
        if (msg != null) {
            mBuilder.setContentText(msg);
        }
        mBuilder.setLargeIcon(mLargeIcon);

        if (progress >= 0) {
            // The bar is determinate and runs to 100, so progress is taken as a percentage.
            mBuilder.setProgress(100, progress, false);
        }

        /*
         * Creates an explicit intent for an Activity in your app
         */
        Intent resultIntent = new Intent();
        switch (id) {
            case DownloadServiceCtrl.NotifyID.DOWNLOAD:
                // Only 0 to 99 shows the downloading icon. 100, and also -1, show the finished
                // icon.
                if (progress >= 0 && progress < 100) {
                    mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                } else {
                    mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                }
                resultIntent.setClass(mContext, UserDownListActivity.class);
                break;
            default:
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                break;
        }
        // The id travels in the tap intent to the screen that opens.
        resultIntent.putExtra(DownloadServiceCtrl.Param.NOTIFY_ID, id);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(resultPendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        Notification notification = mBuilder.build();
        mNotifyMgr.notify(id, notification);
    }
}
