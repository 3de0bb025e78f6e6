/*
 * Sends an SMS validation request on a worker thread and posts the outcome to a Handler. It
 * connects to the gateway at ip and port and hands the socket and SmsValidation model to
 * JsonSmsValidationAction. It sets what to flag_success with the returned object in obj, or to
 * flag_fail with a null obj on any exception.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonSmsValidationAction;
import com.welvobex.sslvpn.development.model.SmsValidation;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

public class SmsValidationThread extends Thread
{
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private SmsValidation smsValidation;
	
	public SmsValidationThread(final Handler handler, final int flag_success, final int flag_fail, String ip, int port, SmsValidation smsValidation)
	{
		this.handler = handler;
		
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.smsValidation = smsValidation;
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
		}
		
		// Failure is the default, so only an action call that returns without throwing switches
		// what to flag_success.
		message.what  = flag_fail;
		message.obj = null;
		
		if(sock != null)
		{
			try
			{
				message.obj = new JsonSmsValidationAction().msgSacSmsValidation(sock, smsValidation);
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
		// If this thread was interrupted, the result is dropped and the Handler gets no message.
		// The flag is checked only here, after the network call has finished.
		if (this.isInterrupted())
		{
			PLog.d("user kill SmsValidationThread");
		}
		else
		{
			// 发送消息
			handler.sendMessage(message);
		}
	}
}
