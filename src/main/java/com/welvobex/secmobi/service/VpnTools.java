/*
 * Static helpers: string encryption and decryption through SPLibBridge with a fixed password, a
 * job setup for KeepaliveService, package and permission queries, and launching another installed
 * app. encode and decode return "" for empty input, and decode passes short strings through
 * unchanged. The scheduler and the job are cached in static fields, and initJobScheduler rebuilds
 * them only while either one is still null.
 */
package com.welvobex.secmobi.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.secure.PLog;
import com.secure.sportal.jni.SPLibBridge;

public class VpnTools {
    private static final String PASSWORLD = "YOUR_ENCRYPTION_PASSWORD";
    /**
     * A fixed id means scheduling again with it replaces the earlier job with the same id instead
     * of adding a second one.
     */
    private static final int jobId = 1;
    private static JobInfo jobInfo = null;
    private static JobScheduler jobScheduler = null;

    // encoded values are at least this long; shorter ones are kept as plain text
    private final static int MINLEN = 25;

    /**
     * The boolean selects the direction: true encrypts here and false decrypts in decryptoStr,
     * with the same password for both.
     */
    public static String encodeStr(String value) {
        return SPLibBridge.encryptString(true, value, PASSWORLD, "");
    }

    public static String decryptoStr(String value) {
        return SPLibBridge.encryptString(false, value, PASSWORLD, "");
    }

    /**
     * Example: null or "" gives ""; a 10-character value is returned as it is; a 30-character
     * value goes to decryptoStr.
     */
    public static String decode(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        if (value.length() >= MINLEN) {
            return decryptoStr(value);
        }
        return value;
    }

    public static String encode(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        return encodeStr(value);
    }

    /**
     * On Android N and later the job runs once, after at least 20000 ms. On older releases it
     * repeats every 20000 ms. Both variants need some network to be available.
     */
    private static void initJobScheduler(Context context) {
        if (jobScheduler == null || jobInfo == null) {
            PLog.e("init jobScheduler...");
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                jobInfo = new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), KeepaliveService.class.getName()))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(20000)
                        .build();
            } else {

                jobInfo = new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), KeepaliveService.class.getName()))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(20000)
                        .build();
            }
        }
    }

    public static void startJobScheduler(final Context context) {
    }

    public static void stopJobScheduler(Context context) {
    }

    /**
     * Returns null when the lookup throws, and the exception is only logged, so callers must check
     * for null.
     */
    public static PackageInfo getPkgInfo(Context context) {
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            PLog.v(e);
        }
        return info;
    }

    public static boolean hasPermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * getLaunchIntentForPackage gives null when the package is missing or has no launcher entry,
     * and this method then returns false. NEW_TASK lets a non-activity context start the app.
     */
    public static boolean startNewApp(Context cxt, String name) {
        PLog.e("startNewApp " + name);
        PackageManager pm = cxt.getPackageManager();
        Intent newapp = pm.getLaunchIntentForPackage(name);
        if (newapp == null) {
            PLog.d("startNewApp error no launcher find");
            return false;
        }
        newapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(newapp);
        return true;
    }
    /**
     * The cast assumes the application object is a GlobalApp; any other application class throws
     * ClassCastException.
     */
    public static GlobalApp getApplication(Context context){
        return ((GlobalApp)context.getApplicationContext());
    }
}
