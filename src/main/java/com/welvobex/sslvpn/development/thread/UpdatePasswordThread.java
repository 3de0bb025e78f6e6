/*
 * Submits a password change through the gateway on a worker thread and posts the result to the
 * Handler. After connecting to ip and port, it picks one of two protocol actions by the static
 * UpdateManager.sealMask flag. It stores the action's return value in obj and sets what to
 * flag_success. Any exception yields flag_fail with a null obj, and an interrupted thread sends
 * nothing.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonUpdatePasswordAction;
import com.welvobex.sslvpn.development.action.UpdatePasswordAction;
import com.welvobex.sslvpn.development.model.UpdatePassword;
import com.welvobex.sslvpn.development.services.UpdateManager;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

public class UpdatePasswordThread extends Thread
{
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private UpdatePassword updatePassword;
	
	public UpdatePasswordThread(final Handler handler, final int flag_success, final int flag_fail, String ip, int port, UpdatePassword updatePassword)
	{
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.updatePassword = updatePassword;
	}
	
	public void run()
	{
		// 创建消息
		Message message = handler.obtainMessage();
		
		// 获取连接
		Socket sock = null;
		try
		{
			sock = GatewayLink.createSocket(ip, port);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			message.what = flag_fail;
			message.obj = null;
		}
		
		message.what = flag_fail;
		message.obj = null;
		if (sock != null)
		{
			try
			{
				// sealMask is read when run() executes, not at construction, and true selects
				// UpdatePasswordAction over JsonUpdatePasswordAction.
				if(UpdateManager.sealMask)
				{
					message.obj = new UpdatePasswordAction().MSG_SAC_UPDATE_PASSWORD(sock, updatePassword);
					PLog.i("changePasswd change passwd for seal!");
				}
				else
				{
					message.obj = new JsonUpdatePasswordAction().msgSacUpdatePassword(sock, updatePassword);
					PLog.i("changePasswd change passwd for darwin!");
				}
				// 成功
				message.what = flag_success;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// 出错
				message.what = flag_fail;
				message.obj = null;
			}
		}
		// Checked after the request, so an interrupt cannot cancel the network call; it only
		// suppresses the reply.
		if (this.isInterrupted())
		{
			PLog.d("sslvpnlog user kill UpdatePasswordThread");
		}
		else
		{
			// 发送消息
			handler.sendMessage(message);
		}
	}
}
