/*
 * Performs a certificate login on a socket the caller already opened and reports the outcome to
 * the caller's Handler. run() prepares a message that defaults to flag_fail with a null obj. It
 * puts the JsonLoginAction result in obj and switches to flag_success only if that call returns
 * without throwing. Nothing is sent if the thread was interrupted.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonLoginAction;
import com.welvobex.sslvpn.development.model.LoginRequest;
import com.secure.PLog;

import java.net.Socket;

/**
 * 
 * 证书登录线程
 *
 */
public class CertificateLoginThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private Socket socket;
	private LoginRequest loginRequest;
	String ip;
	int port;
	
	public CertificateLoginThread(Handler handler, int flag_success, int flag_fail, Socket socket, LoginRequest loginRequest, String ip, int port) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.socket = socket;
		this.loginRequest = loginRequest;
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		Message message = handler.obtainMessage();
		message.what = flag_fail;
		message.obj = null;
		// With a null socket no request is made and the failure message goes out unchanged.
		if (socket != null) {
			try {
				message.obj = new JsonLoginAction().msg_sac_login(socket, loginRequest, ip, port);
				message.what = flag_success;
			} catch (Exception e) {
				PLog.e("get exception "+e.toString());
				message.what = flag_fail;
			}
		}
		
		// This is checked only after the request finishes, so an interrupt does not abort the call
		// in progress; it only stops the result from being delivered.
		if(this.isInterrupted()) {
			PLog.d("sslvpnlog user kill CertificateLoginThread");
			return ;
		}
		handler.sendMessage(message);
	}
}
