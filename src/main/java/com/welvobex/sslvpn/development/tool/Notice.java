/*
 * Shows the app's single status-bar notification, whose tap opens a given activity with optional
 * extras. The system NotificationManager is fetched once and then shared by notice and cancel.
 */
package com.welvobex.sslvpn.development.tool;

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

/**
 * 通知栏公用类
 *
 */
public class Notice {
	
	/**
	 * Filled lazily from the first caller's context. cancel before any notice call does nothing.
	 */
	private static NotificationManager nm;
	
	public static void notice(Context context,String title,String des,Class<?> cls){
		notice(context, title,des,cls,null);
	}
	
	public static void notice(Context context,String title,String des,Class<?> cls,Bundle bundle){
		if(nm==null){
			nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent=new Intent(context,cls);
		if(bundle!=null){
			intent.putExtras(bundle);
		}
		// Brings an existing instance of the target activity to the top instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the latest bundle.
		PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
		builder.setContentTitle(title)
		    .setContentText(des);
		builder.setTicker(context.getResources().getString(R.string.app_name));
		if(Build.VERSION.SDK_INT<21){
			builder.setSmallIcon(R.drawable.notification_logo);
		}else{
			builder.setSmallIcon(R.drawable.notification_logo_l);
		}
		// If the large icon cannot be decoded, the notification is still shown without it.
		try{
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			builder.setLargeIcon(image);
		}catch(Exception e){
			
		}
		builder.setWhen(System.currentTimeMillis())
			.setAutoCancel(false);
		builder.setContentIntent(pendingIntent);
		// The id is fixed to R.string.app_name, so each call replaces the previous notification
		// instead of adding another.
		nm.notify(R.string.app_name, builder.build());
	}
	
	/**
	 * Removes every notification this app has posted, not only the one shown above.
	 */
	public static void cancel(){
		if(nm!=null){
			nm.cancelAll();
		}
	}
}
