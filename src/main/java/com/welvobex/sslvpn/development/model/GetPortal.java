/*
 * Holds the portal and gateway settings as one serializable value: host, pictures, texts, URLs,
 * flags, the offered authentication servers and the password policy. It has no behaviour of its
 * own; callers fill it through the setters or by assigning the public fields, and read it back the
 * same way. Private fields are reached only through get/set pairs, while the public fields have no
 * accessors and start with defaults.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetPortal implements Serializable{
	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written with the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Private String fields start as null and int fields as 0 until their setters run; no setter
	 * checks its argument.
	 */
	private String hostname;
	private int result;
	private int auth_type;
	/**
	 * Nothing here ties authsvr_count to the size of authsvr_list, so a count of 2 with a
	 * three-server list is accepted as is; a caller setting one must keep the other consistent.
	 */
	private int authsvr_count;
	private List<AuthServer> authsvr_list;
	
	private int id;
	private String name;
	private String host;
	private String before_pic;
	private String after_pic;
	private String bg_color;
	private String title;
	private int vkb;
	private int style;
	private String welcome_msg;
	private String bullet;
	private int show_authen;
	private int cert_flag;
	private String portal_url;
	
	private String login_url;
	private String logout_url;
	private int app_download_flag;
	
	private int client_autologin_flag;
	private String client_aotologin_authserver;
	private int client_reg;
	private int client_use;
	
	private int global_lang;
	private int trans_type;
	private int terminal_line_type;
	//密码复杂度
	private PasswdPolicyClass passwdPolicy;
	
	/**
	 * Public fields from here on default to 0, false or an empty string, except addrs_alias_list,
	 * so an instance that was never filled reads as these values.
	 */
	public int antivirus = 0;
	public int smxAlgID = 0;
	public String smxAlgCipher = "";
	public String smxContainer = "";
	public String smxApp = "";
	public boolean smxCertEnable = false;
	
	/**
	 * Starts as null, unlike the other public fields, so readers must check for null before
	 * iterating.
	 */
	public ArrayList<HashMap<String,String>> addrs_alias_list = null;
	
	public boolean is_fixed_ip = false;
	public String passwd_policy_str = "";
	
	//网关版本
	public String gateway_version = "";
	
	// 是否支持指纹
	public boolean fingerprintSupport = false;

	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getAuth_type() {
		return auth_type;
	}
	public void setAuth_type(int auth_type) {
		this.auth_type = auth_type;
	}
	public int getAuthsvr_count() {
		return authsvr_count;
	}
	public void setAuthsvr_count(int authsvr_count) {
		this.authsvr_count = authsvr_count;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through the returned reference
	 * show up in this object.
	 */
	public List<AuthServer> getAuthsvr_list() {
		return authsvr_list;
	}
	/**
	 * Keeps the caller's list reference, so later edits the caller makes to that list are visible
	 * here.
	 */
	public void setAuthsvr_list(List<AuthServer> authsvr_list) {
		this.authsvr_list = authsvr_list;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getBefore_pic() {
		return before_pic;
	}
	public void setBefore_pic(String before_pic) {
		this.before_pic = before_pic;
	}
	public String getAfter_pic() {
		return after_pic;
	}
	public void setAfter_pic(String after_pic) {
		this.after_pic = after_pic;
	}
	public String getBg_color() {
		return bg_color;
	}
	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getVkb() {
		return vkb;
	}
	public void setVkb(int vkb) {
		this.vkb = vkb;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getWelcome_msg() {
		return welcome_msg;
	}
	public void setWelcome_msg(String welcome_msg) {
		this.welcome_msg = welcome_msg;
	}
	public String getBullet() {
		return bullet;
	}
	public void setBullet(String bullet) {
		this.bullet = bullet;
	}
	public int getShow_authen() {
		return show_authen;
	}
	public void setShow_authen(int show_authen) {
		this.show_authen = show_authen;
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

	public int getApp_download_flag() {
		return app_download_flag;
	}
	public void setApp_download_flag(int app_download_flag) {
		this.app_download_flag = app_download_flag;
	}
	public int getClient_autologin_flag() {
		return client_autologin_flag;
	}
	public void setClient_autologin_flag(int client_autologin_flag) {
		this.client_autologin_flag = client_autologin_flag;
	}
	public String getClient_aotologin_authserver() {
		return client_aotologin_authserver;
	}
	public void setClient_aotologin_authserver(String client_aotologin_authserver) {
		this.client_aotologin_authserver = client_aotologin_authserver;
	}
	public int getClient_reg() {
		return client_reg;
	}
	public void setClient_reg(int client_reg) {
		this.client_reg = client_reg;
	}
	public int getClient_use() {
		return client_use;
	}
	public void setClient_use(int client_use) {
		this.client_use = client_use;
	}
	public int getGlobal_lang() {
		return global_lang;
	}
	public void setGlobal_lang(int global_lang) {
		this.global_lang = global_lang;
	}
	public int getTrans_type() {
		return trans_type;
	}
	public void setTrans_type(int trans_type) {
		this.trans_type = trans_type;
	}
	public int getTerminal_line_type() {
		return terminal_line_type;
	}
	public void setTerminal_line_type(int terminal_line_type) {
		this.terminal_line_type = terminal_line_type;
	}
	/**
	 * Null until setPasswdPolicy is called; passwd_policy_str is a separate public field, and no
	 * code here keeps the two in step.
	 */
	public PasswdPolicyClass getPasswdPolicy() {
		return passwdPolicy;
	}
	public void setPasswdPolicy(PasswdPolicyClass passwdPolicy) {
		this.passwdPolicy = passwdPolicy;
	}
}
