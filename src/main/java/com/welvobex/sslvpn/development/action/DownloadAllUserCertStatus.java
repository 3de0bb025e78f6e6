/*
 * Queries the server for the status of several certificate licenses in one request and returns
 * them as a list. The request frame holds a count and one string per license. The reply holds a
 * result code and, when that code is zero, a count followed by license and status pairs. The
 * socket and its streams are closed before the method returns for a given socket.
 */
package com.welvobex.sslvpn.development.action;

import com.welvobex.sslvpn.development.model.UserCertLicenseStatusInfo;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.welvobex.sslvpn.development.tool.HelpData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadAllUserCertStatus {
	/**
	 * 发送用户证书状态查询
	 * @param socket 连接成功生成的socket
	 * @return 证书状态信息，socket为空时返回null
	 */
	private byte[] nullTicket = new byte[32];
	public UserCertLicenseStatusInfo userCertDownload(Socket socket, String[] arr)throws SocketException ,Exception{
		UserCertLicenseStatusInfo info = new UserCertLicenseStatusInfo();
		if(null == socket){
			return null;
		}

		OutputStream os = null;
		InputStream is = null;

		os = socket.getOutputStream();
		is = socket.getInputStream();
		byte[] out = new byte[5120];  //输出
		byte[] in  = new byte[10240];

		// 发送证书状态请求
		// Tag
		HelpClass.intToBytes(MsgSacTag.DOWNLOAD_USER_CERT_STATUS, out, 0);
		//Len
		HelpClass.intToBytes(0, out, 4);
		// ticket
		System.arraycopy(nullTicket, 0, out, 8, 32);

		// A 4-byte count follows the ticket slot, then each license string. For two licenses, the
		// count is 2, followed by both strings in array order.
		int setStringData = 40;
		HelpClass.intToBytes(arr.length, out, setStringData);
		setStringData+=4;
		for(int i=0;i<arr.length;i++){
			setStringData = HelpClass.setStringData(out, setStringData, arr[i]);

		}

		HelpClass.intToBytes(setStringData-8, out, 4);
		//发送
		os.write(out,0,setStringData);
		os.flush();


		// 接收证书状态应答
		//读取socket接收到的数据
		HelpClass.readFrame(is, in);

		int offset = 8;
		int result = HelpClass.bytesToInt(in, offset);
		info.setResult(result);
		if(result != 0){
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
			return info;
		}
		offset+=4;

		// Each reply entry is a license string followed by a 4-byte status, stored under the map
		// keys "license" and "licenseStatus". The offset that getStringData returns points at the
		// status.
		int intData = HelpClass.bytesToInt(in, offset);
		offset+=4;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < intData; i++){
			HashMap<String, Object> hashMap = new HashMap<>();
			HelpData helpData = HelpClass.getStringData(in, offset);
			hashMap.put("license", helpData.getInfo());

			offset = helpData.getOffset();

			hashMap.put("licenseStatus", HelpClass.bytesToInt(in, offset));
			offset+=4;

			list.add(hashMap);

		}
		info.setArrayList(list);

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

		return info;
	}
}
