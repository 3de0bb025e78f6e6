/*
 * Sends or checks an SMS verification code over a gateway socket built from UserData and posts the
 * numeric result to a Handler. The result code goes into arg1, and what becomes mFlag_success only
 * when that code is 0. Otherwise, or when the socket or call fails, what stays mFlag_fail. Both
 * calls use the ticket from the stored login response.
 */
package com.welvobex.sslvpn.development.thread;

import android.os.Handler;
import android.os.Message;

import com.welvobex.sslvpn.development.action.SmsAuzAction;
import com.welvobex.sslvpn.development.tool.UserData;
import com.secure.sportal.gateway.GatewayLink;

import java.net.Socket;

/**
 * 短信应用线程
 *
 */
public class SmsAuzThread extends Thread {
	
	private Handler mHandler;
	private int mFlag_success;
	private int mFlag_fail;
	private UserData mUserData;
	
	public SmsAuzThread(Handler handler, int flag_success, int flag_fail, UserData mUserData) {
		this.mHandler = handler;
		this.mFlag_success = flag_success;
		this.mFlag_fail = flag_fail;
		this.mUserData = mUserData;
	}

	@Override
	public void run() {
		Message message = mHandler.obtainMessage();
		message.what = mFlag_fail;

		Socket socket = null;
		try {
			socket = GatewayLink.createSocket(
					mUserData.getIp(), mUserData.getPort());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// With a null socket, arg1 keeps the value from obtainMessage while what stays mFlag_fail,
		// so receivers should check what before trusting arg1.
		if (socket != null) {
			try {
				// 成功标志为531时发送短信，否则查询短信验证
				if (mFlag_success == 531) {
					message.arg1 = SmsAuzAction.sendSmsAuzMsg(
							socket, mUserData.getLoginResponse().getStringTicket());
				} else {
					message.arg1 = SmsAuzAction.getSmsAuzValidation(
							socket, mUserData.getLoginResponse().getStringTicket());
				}
				if (message.arg1 == 0) {
					message.what = mFlag_success;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mHandler.sendMessage(message);
	}
}
