/*
 * Runs one SMS-send request off the caller's thread. It opens a gateway socket to ip and port and
 * passes it with the SmsSend model to JsonSmsSendAction. It then posts one Message to the Handler:
 * flag_success with the action's return value in obj, or flag_fail with a null obj when connecting
 * or the request throws.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonSmsSendAction;
import com.welvobex.sslvpn.development.model.SmsSend;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

public class SmsSendThread extends Thread
{
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private SmsSend smsSend;
	
	public SmsSendThread(final Handler handler, final int flag_success, final int flag_fail, String ip, int port, SmsSend smsSend)
	{
		this.handler = handler;
		
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.smsSend = smsSend;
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
			// Only printed; sock stays null, so the request block below is skipped.
			e.printStackTrace();
			
			message.what = flag_fail;
		}
		
		// Failure is preset so that a null socket falls through to a complete flag_fail message.
		message.what  = flag_fail;
		message.obj = null;
		if (sock != null)
		{
			try
			{
				message.obj = new JsonSmsSendAction().msgSacSmsSend(sock, smsSend);
				// 成功
				message.what = flag_success;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// 出错
				message.what = flag_fail;
			}
		}

		// 发送消息
		handler.sendMessage(message);
	}
}
