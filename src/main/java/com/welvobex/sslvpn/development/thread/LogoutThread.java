/*
 * Sends a logout request built from reqRsp over a new gateway socket and posts the server's reply
 * to a Handler. what is flag_success whenever msgSacLogout returns, with its result as obj. It is
 * flag_fail with a null obj when the socket cannot be created or the call throws. Exactly one
 * message is sent per run, with no interrupt check.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonLogoutAction;
import com.welvobex.sslvpn.development.model.LogoutReqRsp;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

/**
 * 个人登出线程
 *
 */
public class LogoutThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private LogoutReqRsp reqRsp;
	
	public LogoutThread(Handler handler, int flag_success, int flag_fail, String ip, int port, LogoutReqRsp reqRsp) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.reqRsp = reqRsp;
	}

	@Override
	public void run() {
		Message message = handler.obtainMessage();
		Socket socket = null;
		try {
			socket = GatewayLink.createSocket(ip, port);
		} catch (Exception e1) {
			e1.printStackTrace();
			message.what = flag_fail;
		}
		// This overwrites the value set in the catch branch, giving every path the same failure
		// default.
		message.what = flag_fail;
		message.obj = null;
		if (socket != null) {
			try {
				//LogoutReqRsp返回服务器登出状态
				message.obj =  new JsonLogoutAction().msgSacLogout(socket, reqRsp);
				message.what = flag_success;
			} catch (Exception e) {
				e.printStackTrace();
				message.what = flag_fail;
			}
		}
		handler.sendMessage(message);
	}
	
}
