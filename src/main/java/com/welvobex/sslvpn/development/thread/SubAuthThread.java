/*
 * Performs a secondary authentication request in the background. A gateway socket to ip and port
 * is passed with the SubAuth model to JsonSubAuthAction, and the result is posted to the Handler.
 * The Message holds flag_success with the returned object, or flag_fail with null when any step
 * throws. An interrupt seen at the end suppresses the message.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonSubAuthAction;
import com.welvobex.sslvpn.development.model.SubAuth;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

public class SubAuthThread extends Thread
{
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private SubAuth subAuth;
	
	public SubAuthThread(final Handler handler, final int flag_success, final int flag_fail, String ip, int port, SubAuth subAuth)
	{
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.subAuth = subAuth;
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
		
		// Starts from the failure state, so both a null socket and a failed connect produce
		// flag_fail with no payload.
		message.what = flag_fail;
		message.obj = null;
		if (sock != null)
		{
			try
			{
				message.obj = new JsonSubAuthAction().msgSacSubAuth(sock, subAuth);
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
		if (this.isInterrupted())
		{
			PLog.d("user kill SubAuthThread");
		}
		else
		{
			// 发送消息
			handler.sendMessage(message);
		}
	}
}
