/*
 * Ends a session. msgSacLogout sends one framed request with the session ticket and the host-check
 * result, reads one reply frame and stores the reply result in the passed model. It returns that
 * model after closing the socket, or returns null after setting result -1 when the socket is null.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.model.LogoutReqRsp;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONObject;

public class JsonLogoutAction {
	public LogoutReqRsp msgSacLogout(Socket client,LogoutReqRsp logout_request) throws SocketException,Exception{
		logout_request.setResult(-1);
		if (null == client)
		{
			return null;
		}
		//得到输出流
		OutputStream out = client.getOutputStream();
		//得到输入流
		InputStream in = client.getInputStream();
		byte[] send = new byte[1024];
		//Tag
		HelpClass.intToBytes(MsgSacTag.LOGOUT, send, 0);
		//Len
		HelpClass.intToBytes(8, send, 4);
		JSONObject obj = new JSONObject();
		obj.put("ticket", logout_request.getStringTicket());
		// 用户注销时上报端侧检测结果
		obj.put("hostcheck_result", logout_request.getErrno());
		int sendlen = HelpClass.setJsonData(send, 8, obj);
		HelpClass.intToBytes(sendlen-8,send, 4);
		out.write(send, 0, sendlen);
		out.flush();
		// Only the reply header is used: tag, length and result at offsets 0, 4 and 8. Any body is
		// ignored.
		byte[] getarry = new byte[1024];
		HelpClass.readFrame(in, getarry);
		int Tag = HelpClass.bytesToInt(getarry, 0);
    	log.d("Tag " + Integer.toHexString(Tag));
		int len = HelpClass.bytesToInt(getarry, 4);
    	log.d("Len " + len);
		int result = HelpClass.bytesToInt(getarry, 8);
		logout_request.setResult(result);
		log.d("result " + result);
		if(result!=0){
			// we should close before return!
	    	if (out != null) out.close();
	    	if (in != null) in.close();
	    	if (client != null) client.close();
			return logout_request;
		}
		
		//清理资源	
		if (out != null) out.close();
    	if (in != null) in.close();
    	if (client != null) client.close();
    	return logout_request;
	}
}
