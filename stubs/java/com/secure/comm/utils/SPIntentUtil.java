/* Replacement for the outside SDK com.secure.comm (not available): intents and local broadcasts. */
package com.secure.comm.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class SPIntentUtil {
    public static void sendLocalBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registLocalReceiver(Context context, String action, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregistLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void loadApp(Context context, String pkg, String cls, Object unused) {
        Intent intent = cls == null || cls.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, cls));
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Whether the app runs inside the vendor's secure workspace; it never does here. */
    public static boolean isInTianjiSpace(Context context, Object unused) {
        return false;
    }

    public static void chooseFile(Activity activity, int requestCode, String action) {
        Intent intent = new Intent(action != null ? action : Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
