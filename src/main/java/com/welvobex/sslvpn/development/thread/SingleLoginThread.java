/*
 * Performs single sign-on with a ticket over a new gateway socket and reports to a Handler.
 * SingleLoginAction returns a map whose first key is read as a return code: code 0 gives
 * flag_success and any other code gives flag_fail. In both cases obj is the string stored under
 * that code. An exception, including a failed socket, gives flag_fail with a null obj, and
 * interruption stops the message from being sent.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.SingleLoginAction;
import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;
import java.util.HashMap;

public class SingleLoginThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String ip;
	private int port;
	private String ticket;
	
	public SingleLoginThread(Handler handler, int flag_success, int flag_fail, String ip, int port, String ticket) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.ip = ip;
		this.port = port;
		this.ticket = ticket;
	}

	@Override
	public void run() {
		Message message = handler.obtainMessage();
		Socket socket = null;
		try {
			socket = GatewayLink.createSocket(ip, port);
		} catch (Exception e1) {
			message.what = flag_fail;
			message.obj = null;
		}
		message.what = flag_fail;
		message.obj = null;
		if (socket != null) {
			try {
				HashMap<Integer, String> single_hashMap = SingleLoginAction.sendSingleLoginMsg(socket, ticket);
				// Only the first key the iterator yields is used. An empty map makes next() throw
				// NoSuchElementException, which the catch turns into flag_fail. For a map holding
				// only key 0, the message becomes flag_success with that key's string.
				int single_return_code = single_hashMap.keySet().iterator().next();
				if (single_return_code == 0) {
					message.what = flag_success;
				} else {
					message.what = flag_fail;
				}
				message.obj = single_hashMap.get(single_return_code);
				PLog.d("socket single login :" + single_hashMap.get(single_return_code));
			} catch (Exception e) {
				PLog.d("socket single login error:" + e.toString());
				message.what = flag_fail;
				message.obj = null;
			}
			
		}
		
		if(this.isInterrupted()) {
			PLog.d("user kill SubAuthThread");
			return ;
		}
		
		handler.sendMessage(message);
	}
}
