/*
 * Downloads one user certificate by its license string. The request carries the header, the
 * 32-byte ticket slot and the license. The reply's result code is written into info, and only a
 * zero result goes on to read two path strings. The socket is closed before the method returns for
 * a given socket.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.model.UserCertDownloadInfo;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.welvobex.sslvpn.development.tool.HelpData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class DownloadUserCert {
	/**
	 * 发送用户证书下载
	 * @param socket 连接成功生成的socket
	 * @return 证书下载信息，socket为空时返回null
	 */
	private byte[] nullTicket = new byte[32];
	public UserCertDownloadInfo userCertDownload(Socket socket,UserCertDownloadInfo info)throws SocketException ,Exception{
		if(null == socket){
			return null;
		}

		OutputStream os = null;
		InputStream is = null;

		os = socket.getOutputStream();
		is = socket.getInputStream();
		byte[] out = new byte[5120];  //输出
		byte[] in  = new byte[1024];

		// 发送证书下载请求
		// Tag
		HelpClass.intToBytes(MsgSacTag.DOWNLOAD_USER_CERT, out, 0);
		//Len
		HelpClass.intToBytes(0, out, 4);
		// ticket
		System.arraycopy(nullTicket, 0, out, 8, 32);

		// The license is the only field, written at offset 40. The returned end offset gives the
		// frame size, and Len is that value minus the 8 header bytes.
		int setStringData = HelpClass.setStringData(out, 40, info.getCertLicense());
		HelpClass.intToBytes(setStringData-8, out, 4);
		//发送

		os.write(out,0,setStringData);
		os.flush();


		// 接收证书下载应答
		//读取socket接收到的数据
		HelpClass.readFrame(is, in);

		log.d("Tag:" + Integer.toHexString(HelpClass.bytesToInt(in,0)));
		log.d("Len:" + HelpClass.bytesToInt(in,4));

		int dataOffset = 8;
		int resultCode = HelpClass.bytesToInt(in,dataOffset);
		log.d("result:"+resultCode);
		info.setResult(resultCode);
		if(resultCode != 0){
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
		dataOffset+=4;
		// The two reply strings are read in order, the first into GBKCertPath and the second into
		// CertPath, and each starts where the previous one ended.
		HelpData helpData = HelpClass.getStringData(in, dataOffset);
		info.setGBKCertPath(helpData.getInfo());
		dataOffset=helpData.getOffset();
		
		helpData = HelpClass.getStringData(in, dataOffset);
		info.setCertPath(helpData.getInfo());
		dataOffset=helpData.getOffset();
		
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
