/*
 * Sends a certificate application over an already connected socket and reads the server's answer.
 * userCertApply writes one frame (a 4-byte tag, a 4-byte length, a 32-byte ticket slot, the
 * applicant's string fields and a day count), then blocks on one reply frame. The reply's result
 * code goes into the given info, and only a zero result carries a license string. The socket and
 * its streams are closed before a value is returned, so each call uses up one connection.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.model.UserCertApplyInfo;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.welvobex.sslvpn.development.tool.HelpData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class ApplyUserCert {
/**
 * 发送与服务器证书申请		
 * @param socket 连接成功生成的socket
 * @return 证书证书申请信息列表
 */
	private byte[] nullTicket = new byte[32];
	public UserCertApplyInfo userCertApply(Socket socket,UserCertApplyInfo info)throws SocketException ,Exception{
		if(null == socket){
			return null;
		}

		OutputStream os = null;
		InputStream is = null;

		os = socket.getOutputStream();
		is = socket.getInputStream();
		byte[] out = new byte[5120];  //输出
		byte[] in  = new byte[1024];

		// 发送证书申请请求
		// Tag
		HelpClass.intToBytes(MsgSacTag.APPLY_USER_CERT, out, 0);
		//Len
		HelpClass.intToBytes(0, out, 4);
		// ticket
		System.arraycopy(nullTicket, 0, out, 8, 32);
		// Fields start right after the ticket slot. Each setStringData call returns the offset
		// just past what it wrote, so the running value is both the next write position and, at
		// the end, the frame size.
		int setStringData = 40;
		setStringData = HelpClass.setStringData(out, setStringData, info.getCountries());
		setStringData = HelpClass.setStringData(out, setStringData, info.getProvinces());
		setStringData = HelpClass.setStringData(out, setStringData, info.getCity());
		setStringData = HelpClass.setStringData(out, setStringData, info.getCompany());
		setStringData = HelpClass.setStringData(out, setStringData, info.getDepartment());
		setStringData = HelpClass.setStringData(out, setStringData, info.getName());
		setStringData = HelpClass.setStringData(out, setStringData, info.getEmail());
		setStringData = HelpClass.setStringData(out, setStringData, info.getPasswd());
		setStringData = HelpClass.setStringData(out, setStringData, info.getData());
		//天数
		HelpClass.intToBytes(info.getDays(), out, setStringData);
		setStringData+=4;

		// The length counts everything after the 8-byte tag and length header: if the frame ends
		// at offset 120, Len is 112 and 120 bytes are sent.
		HelpClass.intToBytes(setStringData-8, out, 4);

		//发送
		os.write(out,0,setStringData);
		os.flush();


		// 接收证书申请应答
		//读取socket接收到的数据
		HelpClass.readFrame(is, in);

		log.d("Tag:" + Integer.toHexString(HelpClass.bytesToInt(in,0)));
		log.d("Len:" + HelpClass.bytesToInt(in,4));

		int dataOffset = 8;
		// The result code sits right after the reply header at offset 8; a license string, when
		// present, starts at offset 12.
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
		HelpData helpData = HelpClass.getStringData(in, dataOffset);
		info.setCertLicense(helpData.getInfo());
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
