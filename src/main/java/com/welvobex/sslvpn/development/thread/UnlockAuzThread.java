/*
 * Sends an unlock request built from ticket, user, type and code over a gateway socket and reports
 * success or failure to the Handler. Unlike the other request threads, message.obj stays null in
 * every outcome, and only what carries the result.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.UnlockAuzAction;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

public class UnlockAuzThread extends Thread
{
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private String ticket;
	private String user;
	private int type;
	private String code;
	
	public UnlockAuzThread(final Handler handler, final int flag_success, final int flag_fail, String ip, int port, String ticket, String user, int type, String code)
	{
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.ticket = ticket;
		this.user = user;
		this.type = type;
		this.code = code;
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
			// A connect failure is not logged here; sock stays null, so the request below is
			// skipped.
			message.what = flag_fail;
			message.obj = null;
		}
		
		message.what = flag_fail;
		message.obj = null;
		if (sock != null)
		{
			try
			{
				// UnlockAuzAction returns an int status: 0 maps to flag_success, and any other
				// value, such as 1 or -1, maps to flag_fail.
				int result = UnlockAuzAction.sendUnlockAuzMsg(sock, ticket, user, type, code);
				message.what = 0 == result ? flag_success : flag_fail;
			}
			catch (Exception e)
			{
				PLog.d("socket unlockAuth error:" + e.toString());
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
