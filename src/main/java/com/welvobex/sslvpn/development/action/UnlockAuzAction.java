/*
 * Sends an account-unlock frame with a tag, a length and a JSON body of ticket, user, type and
 * code. It reads one reply frame and returns the 4-byte result at offset 8, after closing the
 * streams and socket.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;

public class UnlockAuzAction {
	
	private UnlockAuzAction() { }
	
	/**
	 * Returns -1 without I/O for a null socket. The frame is built in a 1024-byte array, so the
	 * JSON must fit in the 1016 bytes after the header.
	 */
	public static int sendUnlockAuzMsg(Socket socket, String ticket,String user, int type, String code) throws Exception {
		if(socket == null) {
			return -1;
		}

		OutputStream out = socket.getOutputStream();
		InputStream in = socket.getInputStream();
		byte[] sendBuf = new byte[1024];

		HelpClass.intToBytes(MsgSacTag.ACCOUNT_UNLOCK, sendBuf, 0);
		HelpClass.intToBytes(4, sendBuf,4);

		JSONObject jsonSendObject = new JSONObject();
		jsonSendObject.put("ticket",ticket);
		jsonSendObject.put("user",user);
		jsonSendObject.put("type", type);
		jsonSendObject.put("code", code);

		int totalLen = HelpClass.setJsonData(sendBuf, 8, jsonSendObject);
		// The length field is the frame end returned by setJsonData minus the 8-byte header.
		HelpClass.intToBytes(totalLen-8, sendBuf, 4);

		out.write(sendBuf, 0, totalLen);
		out.flush();

		//recv
		byte[] recvBuf = new byte[64];
		HelpClass.readFrame(in, recvBuf);
		log.d("Tag " + Integer.toHexString(HelpClass.bytesToInt(recvBuf, 0)));
		log.d("Len " + HelpClass.bytesToInt(recvBuf, 4));
		int result = HelpClass.bytesToInt(recvBuf, 8);
		
		
		log.d("result " + result);


		
		if(out != null)
		{
			out.close();
		}
		
		if(in != null)
		{
			in.close();
		}
		
		if(socket != null)
		{
			socket.close();
		}
		return result;
	}
}
