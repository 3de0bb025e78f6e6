/*
 * Fetches the gateway's portal description over an already connected socket and turns it into a
 * GetPortal model. msg_sac_get_portal writes one framed request (tag, length, JSON body) and reads
 * the reply until the peer ends the stream. It then checks the reply tag and result code and walks
 * the reply JSON for the authentication server list, the SM algorithm settings, the registration
 * and display flags, the password policy and the address/alias list. Each return after the streams
 * are opened closes the socket first. removeBOM strips a leading byte-order mark from the nested
 * password policy string before it is parsed.
 */
package com.welvobex.sslvpn.development.action;

import android.text.TextUtils;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.development.model.AuthServer;
import com.welvobex.sslvpn.development.model.GetPortal;
import com.welvobex.sslvpn.development.model.PasswdPolicyClass;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.secure.PLog;
import com.secure.sportal.jni.SPLibBridge;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sslvpn Portal Get Post Action class
 * 
 */
public class JsonGetPortalAction {
	
	public GetPortal msg_sac_get_portal(Socket client,String domain,int port) throws SocketException,Exception
	{
		// Starts at -1; it is overwritten with the reply's result code once the reply header has
		// been parsed.
		GetPortal getpotal = new GetPortal();//返回结果
		getpotal.setResult(-1);//初始值为-1
		// A null socket yields null, not a GetPortal carrying result -1.
		if (null == client)
		{
			return null;
		}
		//得到输出流
		OutputStream out = client.getOutputStream();
		//得到输入流
		InputStream in = client.getInputStream();
		// Request frame: 4-byte tag at offset 0, 4-byte body length at offset 4, JSON body from
		// offset 8. The length is written as 0 first and patched once the JSON size is known.
		byte[] send = new byte[1024];
		//Tag
		HelpClass.intToBytes(MsgSacTag.GET_PORTAL, send, 0);
		//Len，默认为0
		HelpClass.intToBytes(0, send, 4);
		JSONObject obj = new JSONObject();
		obj.put("hostname", domain);
		obj.put("port", port);
		obj.put("AccessMethod", 20);//添加AccessMethod字段，值为20
		// setJsonData returns the end offset of the frame, so the body length is that value minus
		// the 8-byte header. For a 90-byte JSON body, sendlen is 98 and 90 is written at offset 4.
		int sendlen = HelpClass.setJsonData(send, 8, obj);
		HelpClass.intToBytes(sendlen-8, send, 4);
		out.write(send, 0, sendlen);
		out.flush();
		// The reply is collected until end of stream rather than by one frame read, so the server
		// has to close its side after replying. At most 102400 bytes are kept.
		byte[] getarry = new byte[102400];
		byte[] tempbytearry = new byte[1024];
		int read_len = 0;
		int tempread = 0;
		while (true)
		{
			// Each read is capped at the free space left, so the copy below never runs past
			// getarry. Once getarry is full the loop stops and the reply is parsed as received.
			int remain = getarry.length - read_len;
			if (remain <= 0)
			{
				log.e("msg_sac_get_portal response exceeds " + getarry.length + " bytes");
				break;
			}
			tempread = in.read(tempbytearry, 0, Math.min(tempbytearry.length, remain));
			
			if (-1 == tempread)
			{
				break;
			}
			System.arraycopy(tempbytearry, 0, getarry, read_len, tempread);
			read_len += tempread;
		}
		log.d("msg_sac_get_portal read length is "+read_len);
		// Reply header: tag at offset 0, length at 4, result code at 8, and the JSON body from 12.
		int Tag = HelpClass.bytesToInt(getarry, 0);
		log.d("Tag=" + Integer.toHexString(Tag));
		int len = HelpClass.bytesToInt(getarry, 4);
    	log.d("Len=" + Integer.toHexString(len));
		int result = HelpClass.bytesToInt(getarry, 8);
		// The top bit of the reply tag is masked off before comparing, so GET_PORTAL with bit 31
		// set is accepted. Any other tag forces result -1.
		if((Tag & 0x7FFFFFFF) != MsgSacTag.GET_PORTAL)
		{
			result = -1;
	    }
		log.d("result=" + String.valueOf(result));
		getpotal.setResult(result);
		// Any non-zero result, including a forced -1, returns the model with only the result set.
		if(result!=0)
		{
			// we should close before return!
	    	if (out != null) out.close();
	    	if (in != null) in.close();
	    	if (client != null) client.close();
			return getpotal;
		}
		JSONObject obj_return = HelpClass.getJsonData(getarry, 12);
		// An unparsable body returns null rather than the model, so in this case the caller cannot
		// see the result code.
		if (null == obj_return)
		{
			log.e("HelpClass.getJsonData return null");
			
			// we should close before return!
	    	if (out != null) out.close();
	    	if (in != null) in.close();
	    	if (client != null) client.close();
			return null;
		}
		// A missing AuthList counts as zero servers. The list then stays null and null is stored
		// in the model.
		JSONArray jsonArray = obj_return.optJSONArray("AuthList");
    	int authsvr_count = 0;
    	if (null != jsonArray) {
    		authsvr_count = jsonArray.length();	    	
    	}	    	
    	getpotal.setAuthsvr_count(authsvr_count);//防止JSON 为null 或者不存在
        List<AuthServer> authsvr_list = null;
        if (authsvr_count > 0) {
         	authsvr_list = new ArrayList<AuthServer>();
		}
    	// Each entry must carry AuthID, AuthName, SubAuthID, SubAuthName and SubAuthType, or
    	// getInt/getString throws JSONException to the caller. The optional keys fall back to 0 or
    	// an empty string.
    	for(int i=0;i<authsvr_count;i++)
    	{
    		AuthServer authsvr = new AuthServer();
    		JSONObject temp = jsonArray.getJSONObject(i);
    		authsvr.setId(temp.getInt("AuthID"));
    		authsvr.setName(temp.getString("AuthName"));
    		authsvr.setSubId(temp.getInt("SubAuthID"));
    		authsvr.setSubName(temp.getString("SubAuthName"));
    		authsvr.setSubType(temp.getInt("SubAuthType"));
    		authsvr.qrcode_flag = temp.optInt("QrFlag");
    		authsvr.secid_flag = temp.optInt("IamFlag");

    		authsvr.sub_auth_key_container = temp.optString("auth_key_container");
    		authsvr.sub_auth_key_app =  temp.optString("auth_key_app");
    		authsvr.sub_auth_cert_type =  temp.optString("auth_cert_type");
    		authsvr.one_step_type = temp.optInt("one_step_type");
    		// Every server is tagged with the host and port this request was sent to.
    		authsvr.setIp(domain);
    		authsvr.setPort(port);
    		authsvr_list.add(authsvr);
	    	 
    	}
      	getpotal.setAuthsvr_list(authsvr_list);

    	getpotal.gateway_version = obj_return.optString("gateway_version");
    	getpotal.antivirus = obj_return.optInt("antivirus", 0);

    	PLog.v("PortalInfo antivirus=%d", getpotal.antivirus);

		// for sm2 account
		getpotal.smxAlgID = obj_return.optInt("sm_enc_algo_id", 0);
		getpotal.smxAlgCipher = obj_return.optString("sm_enc_algo", "");
		getpotal.smxContainer = obj_return.optString("sm2_container", "");
		getpotal.smxApp = obj_return.optString("sm2_application", "");
		// Certificate use is enabled for any positive sm_cert value.
		getpotal.smxCertEnable = obj_return.optInt("sm_cert", 0) > 0;
		// Pushes the cipher name into the native SSL layer through SPLibBridge, so the setting
		// outlives this model. The other three arguments are passed as empty strings.
		SPLibBridge.setSSLSMX(getpotal.smxAlgCipher, "", "", "");
		PLog.v("PortalInfo SMX alg_cipher=%s, alg_id=%d, container=%s, app=%s, cert=%s",
				getpotal.smxAlgCipher, getpotal.smxAlgID, getpotal.smxContainer, getpotal.smxApp,
				getpotal.smxCertEnable ? "true" : "false");

  		// user_reg and show_authen are required keys; the two values after them default to 0.
  		getpotal.setClient_reg(obj_return.getInt("user_reg"));
  		getpotal.setShow_authen(obj_return.getInt("show_authen"));
  		getpotal.setTerminal_line_type(obj_return.optInt("terminal_line_type", 0));
  		getpotal.setCert_flag(obj_return.optInt("cert_flag", 0));

  		/*
  		 PasswdPolicy字段json格式消息
pass_min:密码最小长度
pass_max:密码最大长度
pass_change:密码过期周期
pass_warning:密码过期警告时间天数
first_login:首次登陆是否修改密码
same_pass:密码重复验证
number: 是否启用数字
number_size：包含数字个数
low_letter:是否启用小写字母
low_size:包含小写字母个数
up_letter:是否启用大写字母
up_size:包含大写字母个数
spe_letter：是否启用特殊字符
spe_size：包含特殊字符个数
  		  */
  		String jsonString = obj_return.getString("PasswdPolicy");

  		log.d("PasswdPolicy jsonString="+jsonString);  
  		// 手机的Json处理：去掉BOM头
        jsonString = removeBOM(jsonString);  
  		// PasswdPolicy arrives as a JSON string inside the reply, not as a nested object, so it is
  		// parsed separately. All fourteen policy keys read below are required.
  		JSONObject obj_str = new JSONObject(jsonString);
  		
  		// Keeps the re-serialised policy, taken after the BOM was stripped.
  		getpotal.passwd_policy_str = obj_str.toString();

  	  	PasswdPolicyClass passwdPolicy = new PasswdPolicyClass();
  	  	passwdPolicy.setPassMin(obj_str.getInt("pass_min"));
  		passwdPolicy.setPassMax(obj_str.getInt("pass_max"));
  		passwdPolicy.setPassChange(obj_str.getInt("pass_change"));
  		passwdPolicy.setPassWarning(obj_str.getInt("pass_warning"));
  		passwdPolicy.setFirstLogin(obj_str.getInt("first_login"));
  		passwdPolicy.setSamePass(obj_str.getInt("same_pass"));
  		passwdPolicy.setNumber(obj_str.getInt("number"));
  		passwdPolicy.setNumberSize(obj_str.getInt("number_size"));
  		passwdPolicy.setUpLetter(obj_str.getInt("up_letter"));
  		passwdPolicy.setUpLetterSize(obj_str.getInt("up_size"));
  		passwdPolicy.setLowLetter(obj_str.getInt("low_letter"));
  		passwdPolicy.setLowSize(obj_str.getInt("low_size"));
  		passwdPolicy.setSpeLetter(obj_str.getInt("spe_letter"));
  		passwdPolicy.setSpeSize(obj_str.getInt("spe_size"));
  		getpotal.setPasswdPolicy(passwdPolicy);//设置密码策略
  			
  	  	
  	  	// 登录地址与别名列表
  		jsonArray = obj_return.optJSONArray("vpninfo_list");
  		int vpninfo_count = 0;
  		if (null != jsonArray) {
  			vpninfo_count = jsonArray.length();	    	
  		}
  		// The list is created only when there are entries. With no vpninfo_list it is left as the
  		// model initialised it.
  		if (vpninfo_count > 0 && null == getpotal.addrs_alias_list) {
  			getpotal.addrs_alias_list = new ArrayList<>();
  		}
  		for (int i = 0; i < vpninfo_count; ++ i) {
  			// Each entry becomes a map with the keys addrs and alias. Missing fields become empty
  			// strings.
  			HashMap<String, String> hashMap = new HashMap<String, String>();
  			JSONObject temp = jsonArray.getJSONObject(i);
  			hashMap.put("addrs", temp.optString("vpninfo_ip"));
  			hashMap.put("alias", temp.optString("vpninfo_name"));
  			getpotal.addrs_alias_list.add(hashMap);
  		}
  		// Any positive dns_resolve_once value marks the address as fixed.
  		getpotal.is_fixed_ip = obj_return.optInt("dns_resolve_once") > 0 ? true : false;
  		
  		// This writes a static field, so it changes state shared across the app and not just this
  		// model. An absent key gives 0.
  		GlobalApp.standard_port = obj_return.optInt("standard_port");
  		
  		// 是否支持指纹认证
  		getpotal.fingerprintSupport = obj_return.optBoolean("fingerprint_support", false);
    	
    	//清理资源	
    	if (out != null) out.close();
    	if (in != null) in.close();
    	if (client != null) client.close();
    	return getpotal;
	}
	
	/*
	 *	Json字符串BOM头处理
	 */
    public static final String removeBOM(String data) {  
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(data)) {  
            return data;  
        }  
 
        // Only one leading U+FEFF is removed; a mark later in the string stays.
        if (data.startsWith("\uFEFF")) {  
            log.e("Json字符串BOM头处理");
            data = data.substring(1);  
        }  
        return data;  
    }  	
	
	
}
