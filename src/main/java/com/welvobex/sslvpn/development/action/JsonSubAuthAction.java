/*
 * Submits one sub-authentication step over a connected socket and turns the server's JSON reply
 * into a LoginResponse. msgSacSubAuth frames the credentials as a tag, a length and a JSON body,
 * adds the output of getTFKeyCertSign for type 19, then reads one reply frame. Result 0 and the
 * two password-state codes count as success, and the body is parsed into session details. Any
 * other code closes the connection and, for two codes, reads one extra error field.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.development.model.LoginResponse;
import com.welvobex.sslvpn.development.model.SubAuth;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.secure.sportal.sdk.SPVPNTool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class JsonSubAuthAction {

	/**
	 * 
	 * <p>
	 * 子认证请求
	 * </p>
	 * <p>
	 * SAC发送此消息用于请求SAS提交子认证信息，包括用户名、密码和数字证书。
	 * </p>
	 *
	 * @param msg_sock
	 * @param subAuth
	 * @return
	 * @throws SocketException
	 * @throws Exception
	 */

	@SuppressWarnings("deprecation")
	public LoginResponse msgSacSubAuth(Socket msg_sock, SubAuth subAuth)
			throws SocketException, Exception {

		// The response is built before the null check and takes the authenticator name from the
		// request, whatever the outcome.
		LoginResponse subAuthResp = new LoginResponse();
		log.d("jdoe subAuth.getAuther_name()=" + subAuth.getAuther_name());
		subAuthResp.setAuther_name(subAuth.getAuther_name());

		if (msg_sock == null)
			return null;

		OutputStream out = msg_sock.getOutputStream();
		InputStream in = msg_sock.getInputStream();

		final int SEND_BUF_SIZE = 65536;// 发送缓存大小
		int send_len = SEND_BUF_SIZE;
		int recv_len = 1024;
		byte[] send_buf = new byte[send_len];
		byte[] recv_buf = new byte[recv_len];

		// 声明一个json对象
		JSONObject jsonObject = null;

		int json_data_len = 0;// json_data的长度
		HelpClass.intToBytes(MsgSacTag.SUB_AUTH, send_buf, 0);
		HelpClass.intToBytes(12, send_buf, 4);

		// 声明一个jsonObject，然后把发送的jsonObject数据传进来
		jsonObject = new JSONObject();
		String strTicket = subAuth.getStringTicket();
		// The ticket is put under both "Ticket" and "ticket" with the same value.
		jsonObject.put("Ticket", strTicket);
		jsonObject.put("ticket", strTicket);
		jsonObject.put("AuthID", subAuth.getListAuther_id());
		jsonObject.put("SubAuthID", subAuth.getAuther_id());
		jsonObject.put("SubAuthType", subAuth.getAuther_type());
		jsonObject.put("UserType", subAuth.getUsertype());
		jsonObject.put("UserName", subAuth.getName());
		jsonObject.put("Password", subAuth.getPassword());
		jsonObject.put("CertPath", subAuth.getCertpath());
		jsonObject.put("NeedQr", subAuth.qr_flag);

		// For type 19, getTFKeyCertSign adds its output to jsonObject. If it returns false, result
		// 33555492 is returned, the socket is closed and nothing is sent.
		if (subAuth.getAuther_type() == 19) {
            if (!SPVPNTool.getTFKeyCertSign(subAuth.key_pin, subAuth.key_app, subAuth.key_container, null, jsonObject)) {
                subAuthResp.setResult(33555492);
                msg_sock.close();
                return subAuthResp;
            }
        }
		
		// The returned end offset, header included, is the write length; minus 8, it replaces the
		// 12 written at offset 4.
		json_data_len = HelpClass.setJsonData(send_buf, 8, jsonObject);

		HelpClass.intToBytes(json_data_len - 8, send_buf, 4);
		out.write(send_buf, 0, json_data_len);
		out.flush();

		HelpClass.readFrame(in, recv_buf);
		int mesg_id = HelpClass.bytesToInt(recv_buf, 0);
		log.d("Tag " + Integer.toHexString(mesg_id));
		log.d("Len " + HelpClass.bytesToInt(recv_buf, 4));

		int recv_result = HelpClass.bytesToInt(recv_buf, 8);
		log.d("result " + recv_result);
		int result = recv_result;

		subAuthResp.setResult(result);
		
        // Result 0, PASSWORD_WILL_OVERDUE and PASSWORD_INIT go on to the success parsing below;
        // any other code closes the connection and returns with only the result and, for two
        // codes, one error field set.
        if (result != 0 && result != MsgSacTag.PASSWORD_WILL_OVERDUE
                && result != MsgSacTag.PASSWORD_INIT) {
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }

            if (msg_sock != null) {
                msg_sock.close();
            }
            
            //剩余错误次数
            if(GlobalApp.isOemJtyh() && result == MsgSacTag.ERROR_CODE_JTYH_FAIL_TIMES) {  
                // The reply is already in recv_buf, so its JSON body can still be parsed at offset
                // 12, after tag, length and result, once the socket is closed.
                JSONObject subJsonObject = HelpClass.getJsonData(recv_buf, 12);
                if(subJsonObject != null){
                	subAuthResp.errorleft_times = subJsonObject.optInt("errorleft_times");
                }
                
            } else if (result == MsgSacTag.ERROR_CODE_CUSTOM_MSG) {
                JSONObject subJsonObject = HelpClass.getJsonData(recv_buf, 12);
                if(subJsonObject != null){
                    subAuthResp.errorMsg = subJsonObject.optString("errorMsg", "");
                }
            }
            
            return subAuthResp;
        }

		// On this path the body must parse and must hold "Ticket", since getString throws
		// JSONException when the key is absent.
		JSONObject subJsonObject = HelpClass.getJsonData(recv_buf, 12);
		String ticket = subJsonObject.getString("Ticket");
		byte[] ticket_byte = new byte[32];
		int i = 0;
		// Decodes the hex ticket two characters per byte, e.g. "0aff" gives 0x0a and 0xff. At most
		// 64 characters fit the 32-byte array, and an odd length makes substring throw. A pair
		// that is not hex is logged and skipped without advancing i, so later bytes move up one
		// slot.
		for (int j = 0; j < ticket.length(); j = j + 2) {
			try {
				String s = ticket.substring(j, j + 2); // 不包括 ( j+2 )
				ticket_byte[i] = (byte) Integer.parseInt(s, 16);
				i++;
			} catch (NumberFormatException e) {
				log.e("sslvpnlog Error:" + e.toString());
			}
		}

		subAuthResp.setTicket(ticket_byte);
		subAuthResp.setStringTicket(ticket);
		subAuthResp.setLogin_time(subJsonObject.optString("AuthTime", ""));
		subAuthResp.setIpaddr(subJsonObject.optString("ClientIP", ""));
		subAuthResp.setChangePWDMask(subJsonObject.optInt("EnableChangePwd", 0));
		subAuthResp.setIf_login_repeat(subJsonObject.optInt("RepeatFlag", -1));
		subAuthResp.setSMSAuzFlag(subJsonObject.optInt("SMSAuzFlag", -1));

		subAuthResp.setUser_name(subJsonObject.optString("ThisUserName", ""));
		subAuthResp.setUser_id(subJsonObject.optInt("ThisUserID", -1));
		subAuthResp.setMainUser_name(subJsonObject.optString("UserName", ""));
		subAuthResp.setMainUser_id(subJsonObject.optInt("UserID", -1));
		subAuthResp.setLang(subJsonObject.optInt("UserLang", -1));
		subAuthResp.setUser_timeout(subJsonObject.optInt("UserTimeout", -1));
        subAuthResp.antivirus = (subJsonObject.optInt("antivirus", 0) != 0);  // 杀毒
        subAuthResp.qrcode_flag = subJsonObject.optInt("QrFlag");             // 二维码扫描认证
        subAuthResp.secid_flag = subJsonObject.optInt("IamFlag");

		// A missing AuthNextFlag reads as -1; only the value 1 loads the next step's details
		// below.
		int if_subAuth_notEnd = subJsonObject.optInt("AuthNextFlag", -1);
		subAuthResp.setAuthNextFlag(if_subAuth_notEnd);

		// 还有后续子认证
		if (if_subAuth_notEnd == 1) {
			// Inside this branch the getInt and getString keys are required and throw
			// JSONException when absent, while the opt reads fall back to defaults.
			subAuthResp.setCellPhone(subJsonObject.optString("SMSPhone", ""));
			subAuthResp.setSmsSend(subJsonObject.optInt("SMSSend"));
			subAuthResp.setAuthTransFlag(subJsonObject.getInt("AuthTransFlag"));
			subAuthResp.setTransname(subJsonObject.getString("TransUserName"));
			subAuthResp.setTranspasswd(subJsonObject.getString("TransPassword"));
			subAuthResp.setSMSAuthFlag(subJsonObject.getInt("SMSAuthFlag"));
			subAuthResp.setAuthID(subJsonObject.getInt("AuthID"));
			subAuthResp.setSubAuthID(subJsonObject.getInt("SubAuthID"));
			subAuthResp.setSubAuthName(subJsonObject.getString("SubAuthName"));
			subAuthResp.setSubAuthType(subJsonObject.getInt("SubAuthType"));
			subAuthResp.setSubUserName(subJsonObject.getString("SubUserName"));
			
			subAuthResp.qrcode_flag = subJsonObject.optInt("QrFlag");	//是否二维码扫描认证
			subAuthResp.secid_flag = subJsonObject.optInt("IamFlag");
			
			subAuthResp.sub_auth_key_container = subJsonObject.optString("auth_key_container");
        	subAuthResp.sub_auth_key_app = subJsonObject.optString("auth_key_app");
        	subAuthResp.sub_auth_cert_type = subJsonObject.optString("auth_cert_type");
		}
		
		subAuthResp.SMSPhoneInput = subJsonObject.optInt("SMSPhoneInput", 0); 

        // When isOemJtyh() is true, each element of process_request_list adds its "name", or an
        // empty string when that is absent, to package_name_list; a missing list adds nothing.
        if (GlobalApp.isOemJtyh()) {
            JSONArray psArray = subJsonObject.optJSONArray("process_request_list");
            if (null != psArray) {
                for (int i1 = 0; i1 < psArray.length(); i1++) {
                    JSONObject psObject = psArray.optJSONObject(i1);
                    String pckName = psObject.optString("name");
                    subAuthResp.package_name_list.add(pckName);
                }
            }
        }
		
		
		if (out != null) {
			out.close();
		}

		if (in != null) {
			in.close();
		}

		if (msg_sock != null) {
			msg_sock.close();
		}

		return subAuthResp;
	}

}
