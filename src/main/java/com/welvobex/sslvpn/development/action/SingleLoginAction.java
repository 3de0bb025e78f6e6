/*
 * Sends a fixed 40-byte single-login frame holding the ticket, then reads back a result code and a
 * string. It returns them as a one-entry map keyed by the result, after closing the streams and
 * socket.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

public class SingleLoginAction {
	
	private SingleLoginAction() {
		
	}
	
	/**
	 * A null socket yields the map {-1: ""} without any I/O.
	 */
	public static HashMap<Integer, String> sendSingleLoginMsg(Socket socket, String ticket) throws Exception
	{	
		HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
		if(socket == null)
		{
			hashMap.put(-1, "");
			return hashMap;
		}
		
		OutputStream out = socket.getOutputStream();
		InputStream in = socket.getInputStream();
		
		//send
		byte[] sendBuf = new byte[128];
		
		//用户登录
		HelpClass.intToBytes(MsgSacTag.SAC_SINGLE_LOGIN, sendBuf, 0);
		HelpClass.intToBytes(4, sendBuf,4);
		HelpClass.hexToBytes(sendBuf, 8, ticket);
		
		// The length is fixed at 32 and exactly 40 bytes are written, so only bytes 8 to 39 of
		// what hexToBytes produced are sent.
		HelpClass.intToBytes(32, sendBuf, 4);
		
		out.write(sendBuf, 0, 40);
		out.flush();
		
		//recv
		byte[] recvBuf = new byte[1024];
		HelpClass.readFrame(in, recvBuf);
		
		log.d("Tag " + Integer.toHexString(HelpClass.bytesToInt(recvBuf, 0)));        
        log.d("Len " + HelpClass.bytesToInt(recvBuf, 4));
        
        int result = HelpClass.bytesToInt(recvBuf, 8);
        
        log.d("result " + result);
        log.d("data Len " + HelpClass.bytesToInt(recvBuf, 12));
        
		// The reply carries a 4-byte result at offset 8 and the string data from offset 12.
		String data = HelpClass.getStringData(recvBuf,12).getInfo();
		
		log.d("data " + data);
	
		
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
		hashMap.put(result, data);
		return hashMap;
	}
}
