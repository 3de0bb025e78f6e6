/*
 * Runs the login step and the follow-up choice step of the gateway protocol over connected
 * sockets. Each request is one framed JSON message and each reply is one frame read by
 * HelpClass.readFrame. msg_sac_login builds the request from a LoginRequest plus OEM-specific
 * fields and extra key/value pairs, and signs it with a key certificate for one auth type. It then
 * maps the reply into a LoginResponse: result code, binary and text ticket, user identity, timeout
 * and, when another authentication step follows, that step's parameters. msgSacLoginChoice sends
 * the ticket with the user's choice and keeps only the reply result.
 */
package com.welvobex.sslvpn.development.action;

import android.text.TextUtils;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.development.model.LoginChoice;
import com.welvobex.sslvpn.development.model.LoginRequest;
import com.welvobex.sslvpn.development.model.LoginResponse;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.secure.PLog;
import com.secure.comm.utils.SPNetUtil;
import com.secure.sportal.gateway.msg.LoginReq;
import com.secure.sportal.sdk.SPVPNTool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sslvpn sac login action
 * 
 */
public class JsonLoginAction {
	public LoginResponse msg_sac_login(Socket client,LoginRequest login_request,String domain,int port) throws SocketException,Exception
	{
		// Identifiers from the request are copied in before any I/O, so even a failed or
		// null-socket call returns a response naming the chosen authenticator.
		LoginResponse login = new LoginResponse();
		login.setResult(-1);
		login.setAuther_id(login_request.getAuther_id());
		login.setAuther_name(login_request.getAuther_name());
		login.auth_type = login_request.getAuther_type();
		login.emark = login_request.emark;	// 标签备注
		// Unlike the other actions here, a null socket returns the response with result -1 rather
		// than null.
		if (null == client)
		{
			return login;
		}
		//得到输出流
		OutputStream out = client.getOutputStream();
		//得到输入流
		InputStream in = client.getInputStream();
		
		// Frame layout as in the other actions: tag, then a length patched after the JSON is
		// written, then the JSON body from offset 8.
		byte[] send = new byte[65536];
		//Tag
		HelpClass.intToBytes(MsgSacTag.LOGIN, send, 0);
		//Len
		HelpClass.intToBytes(12, send, 4);
		JSONObject obj = new JSONObject();
		obj.put("client_version", "sky.20170501");
		obj.put("AuthID", login_request.getListAuther_id());
		obj.put("UserType", login_request.getUsertype());
		obj.put("SubAuthID", login_request.getAuther_id());
		obj.put("SubAuthType", login_request.getAuther_type());
		
		if (GlobalApp.isOemDingDing()) {
			obj.put("UserName", login_request.dingding_code);
			obj.put("extra_dd_access_url", login_request.service_url);
		} else {
			obj.put("UserName", login_request.getName());
		}
		if (GlobalApp.isOemZSSZ()) {
			obj.put("UserName", login_request.zsszCode);
		} else {
			obj.put("UserName", login_request.getName());
		}
		obj.put("Password", login_request.getPassword());
		obj.put("CertPath", login_request.getCertpath());
		obj.put("ClientIP", "");
		obj.put("ClientInf", "");
		obj.put("AccessMethod", 20);
		//add AccessType=2
		obj.put("AccessType",2);
		obj.put("ClientDesc", "Android");
		obj.put("HostName",login_request.getVpn_ip());
		obj.put("port", port);
		obj.put("SecMobi", "1");	// to enable sec_mobi code

		obj.put("NeedQr", login_request.qrcode_flag);	// 二维码认证
		if (!TextUtils.isEmpty(login_request.emark))
			obj.put("emark", login_request.emark);

		obj.put("wifi_address", SPNetUtil.getWifiMac(null));

		obj.put("DeviceInfo", LoginReq.devInfo(null, null));
		if (!login_request.extra_token.isEmpty()) {
			obj.put("extra_access_token", login_request.extra_token);
		}
		
     	// Extra pairs are put after the fixed fields, so an extra key with the same name replaces
     	// the value set above.
     	for (Map.Entry<String, String> entry : login_request.extra_map.entrySet()) {
     		String mKey = entry.getKey(); 
     		String mVal = entry.getValue();
     		log.d("sac login extra key " + mKey + ", value " + mVal + "\n");
     		obj.put(mKey, mVal);
     	}

		// For auth type 19 the request object is handed to SPVPNTool.getTFKeyCertSign together
		// with the key PIN, application and container. If it reports failure, the fixed code
		// 0x2000424 is returned without sending anything. Closing the socket also closes its
		// streams.
		if (login_request.getAuther_type() == 19) {//PKI认证方式
			if (!SPVPNTool.getTFKeyCertSign(login_request.key_pin, login_request.key_app, login_request.key_container, null, obj)) {
				login.setResult(0x2000424);// PKI签名失败
				client.close();
				return login;
			}
		}

		// The length is computed only now, after signing and the extra fields, so it covers the
		// final JSON.
		int sendlen = HelpClass.setJsonData(send, 8, obj );
		HelpClass.intToBytes(sendlen-8,send, 4);
		out.write(send, 0, sendlen);
		out.flush();
		byte[] getarry = new byte[16*1024];
		HelpClass.readFrame(in, getarry);
		PLog.v("msg_sac_login rsp Tag 0x%s", Integer.toHexString(HelpClass.bytesToInt(getarry, 0)));
		PLog.v("msg_sac_login rsp Len %s", String.valueOf(HelpClass.bytesToInt(getarry, 4)));
		int result = HelpClass.bytesToInt(getarry, 8);
		PLog.v("msg_sac_login rsp Result 0x%s", Integer.toHexString(result));
		login.setResult(result);
		// The password-about-to-expire and initial-password results still fall through to full
		// parsing. The caller tells them apart through the stored result.
		if (result != 0 && result != MsgSacTag.PASSWORD_WILL_OVERDUE && result != MsgSacTag.PASSWORD_INIT) {
			// we should close before return!
	    	if (out != null) out.close();
	    	if (in != null) in.close();
	    	if (client != null) client.close();
			
			// Two error codes carry a JSON body at offset 12: one OEM's remaining-attempts count
			// and a server-supplied message. Other errors return only the result.
			if (GlobalApp.isOemJtyh() && MsgSacTag.ERROR_CODE_JTYH_FAIL_TIMES == result) {
				JSONObject obj_return = HelpClass.getJsonData(getarry, 12);
				if (null != obj_return) {
					login.errorleft_times = obj_return.optInt("errorleft_times");
				}
			} else if (MsgSacTag.ERROR_CODE_CUSTOM_MSG == result) {
				JSONObject obj_return = HelpClass.getJsonData(getarry, 12);
				if (null != obj_return) {
					login.errorMsg = obj_return.optString("errorMsg", "");
				}
			}
			return login;
		}
		// Keeps the request JSON exactly as sent, taken after all fields were added.
		login.loginjson = obj.toString();
		JSONObject obj_return = HelpClass.getJsonData(getarry, 12);
		//拿Ticket
		String res = obj_return.optString("Ticket");
		int len = res.length();
		int k=0; 
		byte[] bttemp = new byte[32];
		int tempint = 0;
		// Decodes the hex Ticket two characters at a time into a 32-byte array. For "0aff" it
		// yields 0x0a and 0xff and leaves the rest zero. A pair that is not hex is logged and
		// skipped without advancing k, so the bytes after it move forward one slot.
		for(int i=0;i<len;)
		{
			String res1 = res.substring(i, i+2);
			try{
				tempint = Integer.parseInt(res1, 16);
				bttemp[k] = (byte) tempint;
				k += 1;
			}catch ( NumberFormatException e)
			{  log.e("sslvpnlog Error:"+e.toString());
			   e.printStackTrace();
			}

			i += 2;
		}
		login.setTicket(bttemp);
		//拿StringTicket
		String StringTicket = obj_return.optString("Ticket");
		login.setStringTicket(StringTicket);
		//拿登陆时间
		String Login_Time = obj_return.getString("AuthTime");
		login.setLogin_time(Login_Time);
		//拿ipaddr
		String ipaddr = obj_return.getString("ClientIP");
		login.setIpaddr(ipaddr);
		//拿user_name
		String user_name = obj_return.getString("ThisUserName");
		String main_user_name = obj_return.getString("UserName");
		
		login.setChangePWDMask(obj_return.getInt("EnableChangePwd"));
		//拿if_login_repeat
		int if_login_repeat = obj_return.getInt("RepeatFlag");
		login.setIf_login_repeat(if_login_repeat);
		
		// Optional fields use opt* and fall back to 0 or an empty string.
		int SMSAuzFlag = obj_return.optInt("SMSAuzFlag");
		login.setSMSAuzFlag(SMSAuzFlag);
		
		login.setUser_name(user_name);
		int user_id = obj_return.getInt("ThisUserID");			// userid
		login.setUser_id(user_id);
		int main_user_id = obj_return.getInt("UserID");			// mainuserid
		login.setMainUser_name(main_user_name);
		login.setMainUser_id(main_user_id);
		int user_lang = obj_return.getInt("UserLang");
		login.setLang(user_lang);
		int user_timeout = obj_return.getInt("UserTimeout");
		login.setUser_timeout(user_timeout);
		// Any non-zero antivirus value maps to true.
		login.antivirus = obj_return.optInt("antivirus", 0) != 0;
		login.eid = obj_return.optInt("eid", 0);
		int AuthNextFlag = obj_return.getInt("AuthNextFlag");
		login.setAuthNextFlag(AuthNextFlag);
		// A value of 1 brings in the next step's authenticator, user and transfer credentials.
		// AuthID, SubAuthID, SubAuthName, SubAuthType, SubUserName and the three Trans keys are
		// required here.
		if(AuthNextFlag == 1){
			int authid = obj_return.getInt("AuthID");
			login.setAuthID(authid);
			int subauthid = obj_return.getInt("SubAuthID");
			login.setSubAuthID(subauthid);
			String SubAuthName = obj_return.getString("SubAuthName");
			login.setSubAuthName(SubAuthName);
			int SubAuthType = obj_return.getInt("SubAuthType");
			login.setSubAuthType(SubAuthType);
			String SubUserName = obj_return.getString("SubUserName");
			login.setSubUserName(SubUserName);
			// 基于扫码口令认证
			login.qrcode_flag = obj_return.optInt("QrFlag");
			login.secid_flag = obj_return.optInt("IamFlag");

			login.sub_auth_key_container = obj_return.optString("auth_key_container");
			login.sub_auth_key_app = obj_return.optString("auth_key_app");
			login.sub_auth_cert_type = obj_return.optString("auth_cert_type");
			
			//被串接是否开启短信口令
			String SMSPhone = obj_return.optString("SMSPhone","");
			login.setCellPhone(SMSPhone);
			int SMSSend = obj_return.optInt("SMSSend");
			login.setSmsSend(SMSSend);
  		
			int TransFlag = obj_return.getInt("AuthTransFlag");
			login.setAuthTransFlag(TransFlag);
			String transUserName = obj_return.getString("TransUserName");
			login.setTransname(transUserName);
			String TransPassword = obj_return.getString("TransPassword");
			login.setTranspasswd(TransPassword);
			int SMSAuthFlag = obj_return.optInt("SMSAuthFlag", 0);
			login.setSMSAuthFlag(SMSAuthFlag);
		}
		// This is read outside the branch, so it is set whether or not another step follows.
		login.SMSPhoneInput = obj_return.optInt("SMSPhoneInput", 0);
		login.setIp(domain);
		login.setPort(port);
	  	
	  	login.setIp(domain);
		login.setPort(port);
  	
		if (GlobalApp.isOemJtyh()) {
			JSONArray jsonArray = obj_return.optJSONArray("process_request_list");
			// The list is cleared before filling, so names from an earlier use of this response
			// object are dropped.
			login.package_name_list.clear();
	    	if (null != jsonArray) {
			    	for (int i = 0; i < jsonArray.length(); ++i) {
			    		JSONObject subobj = jsonArray.optJSONObject(i);
			    		String package_name = subobj.optString("name");
			    		login.package_name_list.add(package_name);
			    	}
			}
		}

		//清理资源	
		if (out != null) out.close();
		if (in != null) in.close();
		if (client != null) client.close();
		return login;
	}

	/**
	 * Sends the login ticket with the user's choice and stores only the reply result. A null
	 * socket sets result -1 on the passed model and returns null.
	 */
	public LoginChoice msgSacLoginChoice(Socket client,LoginChoice choice) throws SocketException,Exception{
		choice.setResult(-1);
		if (null == client)
		{
			return null;
		}
		//得到输出流
		OutputStream out = client.getOutputStream();
		//得到输入流
		InputStream in = client.getInputStream();
		
		byte[] send = new byte[16*1024];
		//Tag
		HelpClass.intToBytes(MsgSacTag.LOGIN_CHOICE, send, 0);
		//Len
		HelpClass.intToBytes(12, send, 4);
		JSONObject obj = new JSONObject();
		String tickettemp = choice.getStringTicket();
		// The ticket is sent under both Ticket and ticket.
		obj.put("Ticket", tickettemp);
		obj.put("ticket", tickettemp);
		obj.put("choice", choice.getChoice());
		int sendlen = HelpClass.setJsonData(send, 8, obj);
		HelpClass.intToBytes(sendlen-8,send, 4);
		out.write(send, 0, sendlen);
		out.flush();
		byte[] getarry = new byte[16*1024];
		HelpClass.readFrame(in, getarry);
		int Tag = HelpClass.bytesToInt(getarry, 0);
    	log.d(" offset " + Integer.toHexString(Tag));
		int len = HelpClass.bytesToInt(getarry, 4);
    	log.d("Len " + len);
		// The result is read from offset 8; both branches close the socket and return the same
		// model.
		int result = HelpClass.bytesToInt(getarry, 8);
		choice.setResult(result);
		log.d("result " + String.valueOf(result));
		if(result!=0){
			// we should close before return!
			if (out != null) out.close();
	    	if (in != null) in.close();
	    	if (client != null) client.close();
			return choice;
		}
		
		//清理资源	
		if (out != null) out.close();
    	if (in != null) in.close();
    	if (client != null) client.close();
    	return choice;
	}
}
