/*
 * Sends a secondary certificate authentication request on a caller-supplied socket and posts the
 * result to a Handler. The message starts as flag_fail with a null obj. It becomes flag_success,
 * carrying the JsonSubAuthAction result, only when that call does not throw. An interrupted thread
 * sends nothing.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonSubAuthAction;
import com.welvobex.sslvpn.development.model.SubAuth;
import com.secure.PLog;

import java.net.Socket;

/**
 * 
 * 证书二次登录线程
 *
 */
public class CertificateSubLoginThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private Socket socket;
	private SubAuth subAuth;
	String ip;
	int port;
	
	public CertificateSubLoginThread(Handler handler, int flag_success, int flag_fail, Socket socket, SubAuth subAuth, String ip, int port) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.socket = socket;
		this.subAuth = subAuth;
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		Message message = handler.obtainMessage();
		message.what = flag_fail;
		message.obj = null;
		if (socket != null) {
			try {
				message.obj = new JsonSubAuthAction().msgSacSubAuth(socket, subAuth);
				message.what = flag_success;
			} catch (Exception e) {
				e.printStackTrace();
				message.what = flag_fail;
			}
		}
		
		// The interrupt flag is read after the request completes, so it only decides whether the
		// Handler hears about the result.
		if(this.isInterrupted()) {
			PLog.d("sslvpnlog ertificateLoginThread");
			return ;
		}
		handler.sendMessage(message);
	}
}
