/*
 * Holds one login reply as a serializable bean: a result code, a session ticket in raw-byte and
 * string forms, the signed-in user's identity and session data, portal page settings, and flags
 * for further authentication steps such as SMS, transfer and sub-authentication. Most state sits
 * in private fields reached through get/set pairs that only read or write the field, with no
 * checks or conversions, while a few public fields are read and written directly. Related values
 * are stored apart, so setting one form of the ticket or one of the similar flags leaves the
 * others as they were.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginResponse implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay readable across compatible changes; altering it
	 * makes objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at -1 rather than Java's default 0, so a reply whose result was never set can be told
	 * apart from one set to 0.
	 */
	private int result = -1;
	/**
	 * setTicket keeps the array reference it is given, so later writes into that array show
	 * through getTicket.
	 */
	private byte[] ticket;
	/**
	 * Reached through getStringTicket and setStringTicket; it is never derived from ticket, so the
	 * two forms can differ.
	 */
	private String ticketString;
	/**
	 * Public with no accessor; stays null until a caller assigns it.
	 */
	public String loginjson;
	private int if_login_repeat;
	private String user_name;// user name
	private int user_id;// user id
	private String ipaddr;// login ip
	private String login_time;// login time
	private int user_timeout;// user timeout
	private int admin_role;// admin role
	private String finger;// fingerprint
	private int if_NC;
	public int secid_flag;
	private String ip;
	private int port;

	private int cred_type;// auth type
	private String cellPhone;
	private String clinet_page_title;
	private String bullet_msg;
	private String client_banner_img;
	private int cert_flag;
	private String portal_url;
	private String login_url;
	private String logout_url;
	private int lang;

	/**
	 * The flag fields below are plain ints with no named values in this class; the setters store
	 * whatever number is passed.
	 */
	private int authNextFlag;
	private int authTransFlag;
	private int sMSAuthFlag;
	private int smsSend;
	/**
	 * Public and set to 0 here, with no accessor, unlike the other SMS fields.
	 */
	public int SMSPhoneInput = 0;
	private String auther_name;
	private int auther_id;
	private String transname;
	private String transpasswd;
	/**
	 * Starts empty rather than null, so callers can read it before any error text is stored
	 * without a null check.
	 */
	public String errorMsg = "";
	private int authID;
	private int subAuthID;
	private String subAuthName;
	private int subAuthType;
	private String subUserName;
	/**
	 * Capitalised unlike its neighbours; setMainUser_id assigns it without this., which works
	 * because its parameter differs in the case of the first letter.
	 */
	private int MainUser_id;
	private String mainUser_name;

	private int changePWDMask;
	/**
	 * sMSAuzFlag and sms_auz_flag are two separate fields with their own accessors, getSMSAuzFlag
	 * and getSms_auz_flag; writing one leaves the other unchanged.
	 */
	private int sMSAuzFlag;

	/**
	 * eid and emark are public, start at 0 and empty, and have no accessors.
	 */
	public int eid = 0;
	public String emark = "";

	public int auth_type = 0;
	public boolean antivirus = false;

	public int qrcode_flag = 0;

	private int vsd_type;
	/**
	 * Public strings that start empty rather than null.
	 */
	public String sub_auth_key_container = "";
	public String sub_auth_key_app = "";
	public String sub_auth_cert_type = "";

	public int errorleft_times = 0;

	/**
	 * Created empty with each instance and given no setter, so callers add to this same list,
	 * which is non-null unless reassigned.
	 */
	public List<String> package_name_list = new ArrayList<String>();

	private int sms_auz_flag;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public byte[] getTicket() {
		return ticket;
	}

	public void setTicket(byte[] ticket) {
		this.ticket = ticket;
	}

	/**
	 * Returns ticketString, which stays null until setStringTicket runs; getTicket is unaffected.
	 */
	public String getStringTicket() {
		return ticketString;
	}

	public void setStringTicket(String string) {
		this.ticketString = string;
	}

	public int getIf_login_repeat() {
		return if_login_repeat;
	}

	public void setIf_login_repeat(int if_login_repeat) {
		this.if_login_repeat = if_login_repeat;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getLogin_time() {
		return login_time;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	public int getUser_timeout() {
		return user_timeout;
	}

	public void setUser_timeout(int user_timeout) {
		this.user_timeout = user_timeout;
	}

	public int getAdmin_role() {
		return admin_role;
	}

	public void setAdmin_role(int admin_role) {
		this.admin_role = admin_role;
	}

	public String getFinger() {
		return finger;
	}

	public void setFinger(String finger) {
		this.finger = finger;
	}

	public int getIf_NC() {
		return if_NC;
	}

	public void setIf_NC(int if_NC) {
		this.if_NC = if_NC;
	}

	public int getCred_type() {
		return cred_type;
	}

	public void setCred_type(int cred_type) {
		this.cred_type = cred_type;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getClinet_page_title() {
		return clinet_page_title;
	}

	public void setClinet_page_title(String clinet_page_title) {
		this.clinet_page_title = clinet_page_title;
	}

	public String getBullet_msg() {
		return bullet_msg;
	}

	public void setBullet_msg(String bullet_msg) {
		this.bullet_msg = bullet_msg;
	}

	public String getClient_banner_img() {
		return client_banner_img;
	}

	public void setClient_banner_img(String client_banner_img) {
		this.client_banner_img = client_banner_img;
	}

	public int getCert_flag() {
		return cert_flag;
	}

	public void setCert_flag(int cert_flag) {
		this.cert_flag = cert_flag;
	}

	public String getPortal_url() {
		return portal_url;
	}

	public void setPortal_url(String portal_url) {
		this.portal_url = portal_url;
	}

	public String getLogin_url() {
		return login_url;
	}

	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}

	public String getLogout_url() {
		return logout_url;
	}

	public void setLogout_url(String logout_url) {
		this.logout_url = logout_url;
	}

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public int getSms_auz_flag() {
		return sms_auz_flag;
	}

	public void setSms_auz_flag(int sms_auz_flag) {
		this.sms_auz_flag = sms_auz_flag;
	}

	public int getVsd_type() {
		return vsd_type;
	}

	public void setVsd_type(int vsd_type) {
		this.vsd_type = vsd_type;
	}

	public int getAuther_id() {
		return auther_id;
	}

	public void setAuther_id(int auther_id) {
		this.auther_id = auther_id;
	}

	public String getAuther_name() {
		return auther_name;
	}

	public void setAuther_name(String auther_name) {
		this.auther_name = auther_name;
	}

	public String getTransname() {
		return transname;
	}

	public void setTransname(String transname) {
		this.transname = transname;
	}

	public String getTranspasswd() {
		return transpasswd;
	}

	public void setTranspasswd(String transpasswd) {
		this.transpasswd = transpasswd;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getMainUser_name() {
		return mainUser_name;
	}

	public void setMainUser_name(String mainUser_name) {
		this.mainUser_name = mainUser_name;
	}

	public int getMainUser_id() {
		return MainUser_id;
	}

	public void setMainUser_id(int mainUser_id) {
		MainUser_id = mainUser_id;
	}

	public int getChangePWDMask() {
		return changePWDMask;
	}

	public void setChangePWDMask(int changePWDMask) {
		this.changePWDMask = changePWDMask;
	}

	public int getSMSAuzFlag() {
		return sMSAuzFlag;
	}

	public void setSMSAuzFlag(int flag) {
		sMSAuzFlag = flag;
	}

	public int getAuthNextFlag() {
		return authNextFlag;
	}

	public void setAuthNextFlag(int flag) {
		authNextFlag = flag;
	}

	public int getAuthTransFlag() {
		return authTransFlag;
	}

	public void setAuthTransFlag(int flag) {
		authTransFlag = flag;
	}

	public int getSMSAuthFlag() {
		return sMSAuthFlag;
	}

	public void setSMSAuthFlag(int flag) {
		sMSAuthFlag = flag;
	}

	public int getAuthID() {
		return authID;
	}

	public void setAuthID(int authID) {
		this.authID = authID;
	}

	public int getSubAuthID() {
		return subAuthID;
	}

	public void setSubAuthID(int subAuthID) {
		this.subAuthID = subAuthID;
	}

	public String getSubAuthName() {
		return subAuthName;
	}

	public void setSubAuthName(String name) {
		subAuthName = name;
	}

	public int getSubAuthType() {
		return subAuthType;
	}

	public void setSubAuthType(int type) {
		subAuthType = type;
	}

	public String getSubUserName() {
		return subUserName;
	}

	public void setSubUserName(String name) {
		subUserName = name;
	}

	public void setSmsSend(int smsSend) {
		this.smsSend = smsSend;
	}

	public int getSmsSend() {
		return smsSend;
	}

}
