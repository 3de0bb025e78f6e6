/*
 * Asks UpdateManager whether a software update is needed for the given ip and port, then posts the
 * returned map to the Handler. The port is kept as a String here, unlike in the other threads.
 */
package com.welvobex.sslvpn.development.thread;

import com.welvobex.sslvpn.development.tool.MessageFlag;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.services.UpdateManager;
import com.secure.PLog;

import java.util.Map;

public class UpdateSoftThread extends Thread
{
	private Handler handler;
	private Context context;
	private String ip;
	private String port;
	
	public UpdateSoftThread(Context context, final Handler handler, String ip, String port)
	{
		this.handler = handler;
		this.ip = ip;
		this.context = context;
		this.port = port;
	}
	
	public void run()
	{
		Map<String, Object> result = UpdateManager.isNeedUpdate(context, null, ip, port);
	
		Message message = handler.obtainMessage();
		// UPDATE_SOFT_YES
		message.what = MessageFlag.UPDATE_SOFT_YES;
		message.obj = result;
		PLog.d("sslvpnlog send message UPDATE_SOFT_YES!");
		handler.sendMessage(message);
	}
}
