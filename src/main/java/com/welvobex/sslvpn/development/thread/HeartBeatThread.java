/*
 * Sends one heartbeat to the gateway on a freshly created socket and posts the reply to a Handler.
 * Each run makes one attempt and sends one message. The message is flag_success with the
 * JsonHeartBeatAction result when the call returns, and otherwise flag_fail with a null obj,
 * including when socket creation throws. There is no interrupt check, so the Handler hears back
 * even after an interrupt.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.JsonHeartBeatAction;
import com.welvobex.sslvpn.development.model.HeartBeat;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

public class HeartBeatThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private HeartBeat heartBeat;
	
	public HeartBeatThread(Handler handler, int flag_success, int flag_fail, String ip, int port, HeartBeat heartBeat) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.heartBeat = heartBeat;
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
		// The fields are reset after the socket attempt, so the catch branch and the success
		// branch start from the same failure default.
		message.what = flag_fail;
		message.obj = null;
		if (socket != null) {
			try {
				message.obj = new JsonHeartBeatAction().msgSacHeartBeat(socket, heartBeat);
				message.what = flag_success;
			} catch (Exception e) {
				e.printStackTrace();
				message.what = flag_fail;
			}
		}
		
		handler.sendMessage(message);
	}
	
}
