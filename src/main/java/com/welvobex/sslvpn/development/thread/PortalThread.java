/*
 * Fetches portal data from the gateway on a new socket and sends it to a Handler. It marks success
 * whenever msg_sac_get_portal returns, even with a null result, so receivers must handle a null
 * obj under flag_success. A socket or request failure gives flag_fail with a null obj, and an
 * interrupted thread skips sending.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonGetPortalAction;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

/**
 * 
 * 获取网络信息数据(Portal)
 *
 */
public class PortalThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	
	public PortalThread(Handler handler, int flag_success, int flag_fail, String ip, int port) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		PLog.d("sslvpnlog PortalThread is run!");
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
				message.obj = new JsonGetPortalAction().msg_sac_get_portal(socket, ip, port);
				message.what = flag_success;
			} catch (Exception e) {
				e.printStackTrace();
				message.what = flag_fail;
			}
		}
		
		// This is checked only after the request, so an interrupt stops delivery, not the network
		// call.
		if(this.isInterrupted()) {
			PLog.d("sslvpnlog user kill PortalThread!");
			return ;
		}
		
		handler.sendMessage(message);
		PLog.d("sslvpnlog PortalThread is over!");
	}
}
