/*
 * Submits a user certificate application on a worker thread. It connects to the gateway, passes
 * the socket and UserCertApplyInfo to ApplyUserCert, and posts one Message to the Handler. On
 * success obj holds the action's return value and what is flag_success. A failed connect or a
 * request that throws gives flag_fail with a null obj.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.ApplyUserCert;
import com.welvobex.sslvpn.development.model.UserCertApplyInfo;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

public class UserApplyCertThread extends Thread
{
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private UserCertApplyInfo request;
	
	public UserApplyCertThread(final Handler handler, final int flag_success, final int flag_fail, String ip, int port, UserCertApplyInfo request)
	{
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.request = request;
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
			// 获得连接，连接出错
			message.what = flag_fail;
		}
		
		message.what = flag_fail;
		message.obj = null;
		if (sock != null)
		{
			try
			{
				message.obj = new ApplyUserCert().userCertApply(sock, request);
				
				// 成功
				message.what = flag_success;
			}
			catch (Exception e)
			{
				// Request failures are logged through PLog with the exception text, while connect
				// failures above print a stack trace instead.
				PLog.d("send user apply cert fail! " + e.toString());
				
				// 出错
				message.what = flag_fail;
			}
		}

		// 发送消息
		handler.sendMessage(message);
	}
}
