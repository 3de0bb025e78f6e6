/*
 * Asks the server to delete one service resource using a JSON body and stores only the server's
 * result code into the given DeleteService. When a socket is given, it is closed before returning.
 */
package com.welvobex.sslvpn.development.action;

import com.welvobex.sslvpn.development.model.DeleteService;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONObject;

public class JsonDeleteServiceAction {
	/**
	 * 发送--JSON格式删除资源
	 * @param socket 连接成功生成的socket
	 * @return 带结果码的删除资源信息，socket为空时返回null
	 */
	public DeleteService msgSacDeleteService(Socket socket,DeleteService ds)throws SocketException ,Exception{
		// Set before the null check, so ds keeps -1 if the socket is missing or the exchange
		// throws before a reply is read.
		ds.setResult(-1);
		if(null == socket){
			return null;
		}

		OutputStream os = null;
		InputStream is = null;

		os = socket.getOutputStream();
		is = socket.getInputStream();
		byte[] out = new byte[1024];  //输出
		byte[] in  = new byte[1024];

		// 发送删除资源请求
		// Tag
		HelpClass.intToBytes(MsgSacTag.DELETE_SERVICE, out, 0);
		//Len
		HelpClass.intToBytes(4, out, 4);
		JSONObject jsobject = new JSONObject();
		jsobject.put("ticket", ds.getStringTicket());
		jsobject.put("id", ds.getServiceid());
		jsobject.put("name", ds.getService_name());
		// There is no ticket slot here: the JSON starts right after the header. The placeholder
		// length 4 written above is replaced by the real one.
		int setdate = HelpClass.setJsonData(out, 8, jsobject);
		HelpClass.intToBytes(setdate-8, out, 4);
		//发送

		os.write(out,0,setdate);
		os.flush();

		// 接收删除资源应答
		//读取socket接收到的数据
		HelpClass.readFrame(is, in);

		int dataOffset = 8;
		int resultCode = HelpClass.bytesToInt(in,dataOffset);
		ds.setResult(resultCode);
		
		//关闭连接
		if (os != null) {
			os.close();
		}

		if (is != null) {
			is.close();
		}

		if (socket != null) {
			socket.close();
		}
		

		return ds;
	}
}
