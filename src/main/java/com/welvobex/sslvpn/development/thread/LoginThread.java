/*
 * Performs the personal login: it opens a gateway socket, sends the LoginRequest through
 * JsonLoginAction and posts the LoginResponse to a Handler. Besides the message, it writes the
 * static LoginActivity.hide flag, setting it to false when the response has no login time. A
 * connection failure or an exception from the login call gives flag_fail with a null obj.
 * Interruption stops the message from being sent.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.sslvpn.development.action.JsonLoginAction;
import com.welvobex.sslvpn.development.model.LoginRequest;
import com.welvobex.sslvpn.development.model.LoginResponse;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

/**
 * 
 * 个人登录线程
 *
 */
public class LoginThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private LoginRequest request;
	
	public LoginThread(Handler handler, int flag_success, int flag_fail, String ip, int port, LoginRequest request) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.request = request;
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
		message.what = flag_fail;
		message.obj = null;
		if (socket != null) {
			try {
				LoginResponse loginResponse =  new JsonLoginAction().msg_sac_login(socket, request, ip, port);
				// A null login time clears the flag, while a non-null one leaves hide at its
				// current value. A null loginResponse would throw here and be reported as
				// flag_fail.
				if(loginResponse.getLogin_time() == null){
					LoginActivity.hide = false;
				}
				message.obj = loginResponse;
				message.what = flag_success;
			} catch (Exception e) {
				e.printStackTrace();
				message.what = flag_fail;
			}
		}
		
		if(this.isInterrupted()) {
			PLog.d("user kill LoginThread");
			return ;
		}
		
		handler.sendMessage(message);
	}
	
}
