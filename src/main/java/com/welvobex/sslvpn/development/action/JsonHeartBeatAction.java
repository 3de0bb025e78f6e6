/*
 * Fills in the result of a heartbeat model. msgSacHeartBeat never touches the socket: it stores
 * the value returned by SPLibBridge.getWhoami() as the result. msgSacHeartBeat_deprecated does a
 * full exchange instead. It sends one framed request carrying the session ticket, reads one reply
 * frame with HelpClass.readFrame and copies the reply's result code into the model before closing
 * the socket.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.model.HeartBeat;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.secure.sportal.jni.SPLibBridge;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONObject;

public class JsonHeartBeatAction {

	public HeartBeat msgSacHeartBeat(Socket client, HeartBeat heartbeat) throws SocketException, Exception {
		heartbeat.setResult(SPLibBridge.getWhoami());
		return heartbeat;
	}
	
	
	public HeartBeat msgSacHeartBeat_deprecated(Socket client, HeartBeat heartbeat) throws SocketException, Exception{
		heartbeat.setResult(-1);//默认为-1
		if(null == client){
			return null;
		}

		//得到输出流
		OutputStream out = client.getOutputStream();
		//得到输入流
		InputStream in = client.getInputStream();
		// The length placeholder 4 is overwritten with the real JSON length once setJsonData
		// returns the frame end.
		byte[] send = new byte[1024];
		//Tag
		HelpClass.intToBytes(MsgSacTag.HEART_BEAT, send, 0);
		//Len
		HelpClass.intToBytes(4, send, 4);
		JSONObject obj = new JSONObject();
		obj.put("ticket", heartbeat.getStringTicket());
		int sendlen = HelpClass.setJsonData(send, 8, obj);
		HelpClass.intToBytes(sendlen-8, send, 4);
		out.write(send, 0, sendlen);
		out.flush();
		byte[] getarry = new byte[5*1024];
		HelpClass.readFrame(in, getarry);
		int Tag = HelpClass.bytesToInt(getarry, 0);
    	log.d("Tag " + Integer.toHexString(Tag));
		int len = HelpClass.bytesToInt(getarry, 4);
    	log.d("Len" + len);
		// The result code sits at offset 8 of the reply. Both outcomes close the socket and return
		// the same model.
		int result = HelpClass.bytesToInt(getarry, 8);
		heartbeat.setResult(result);
		log.d("result " + String.valueOf(result));
		if(result!=0){
			if (out != null) out.close();
	    	if (in != null) in.close();
	    	if (client != null) client.close();
			return heartbeat;
		}

    	//清理资源	
    	if (out != null) out.close();
    	if (in != null) in.close();
    	if (client != null) client.close();
    	return heartbeat;
	}
}
