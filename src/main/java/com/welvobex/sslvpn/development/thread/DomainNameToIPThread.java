/*
 * Resolves a host name to an address string off the calling thread and hands it to a Handler. On
 * success, obj is the text form from InetAddress.getHostAddress, such as a dotted IPv4 string. A
 * null name or any resolution exception leaves flag_fail with a null obj. If the thread has been
 * interrupted by the time resolution ends, no message is sent.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.secure.PLog;

import java.net.InetAddress;

/**
 * 域名转IP线程
 * 
 *
 */
public class DomainNameToIPThread extends Thread {
	
	private Handler handler;
	private int flag_success;
	private int flag_fail;
	private String domainName;
	
	public DomainNameToIPThread(Handler handler, int flag_success, int flag_fail, String domainName) {
		this.handler = handler;
		this.flag_success = flag_success;
		this.flag_fail = flag_fail;
		this.domainName = domainName;
	}

	@Override
	public void run() {
		PLog.d("sslvpnlog DomainNameToIPThread is run!");
		Message message = handler.obtainMessage();
		message.what = flag_fail;
		message.obj = null;
		if(domainName != null){
			try {
				// If domainName is already a literal address, getByName parses it without a
				// lookup, so the same address text comes back.
				InetAddress ad = InetAddress.getByName(domainName);
				message.obj = ad.getHostAddress();
				message.what = flag_success;
			} catch (Exception e) {
				message.what = flag_fail;
			}
		}
		
		if(this.isInterrupted()) {
			PLog.d("sslvpnlog user kill DomainNameToIPThread!");
			return ;
		}
		
		handler.sendMessage(message);
		PLog.d("sslvpnlog DomainNameToIPThread is over!");
	}
}
