/*
 * Collects the fields sent for one login attempt: authentication type and server, user
 * credentials, certificate path, address and mode. Public extras hold tokens, key device data and
 * further key-value attributes. Private fields use get/set pairs, while the public fields are
 * assigned directly and start with 0 or empty defaults.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;
import java.util.HashMap;

public class LoginRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private int usertype;  // 认证类型
	private int auther_id;
	private String auther_name;
	private String name; //用户名
	private int credential_type;
	private String password; //登录密码
	private String certpath; //证书路径
	private String ipaddr; //登录IP
	private String interface_port; //登录接口
	private int accessm; //登录模式
	private String login_desc; //登录描述
	private String vpn_ip;
	/**
	 * ListAuther_id and Auther_type are separate from auther_id and usertype, so setting one pair
	 * leaves the other unchanged.
	 */
	private int ListAuther_id;
	private int Auther_type;

	//手机令牌二维码标志
	public int qrcode_flag = 0;
	//无线地址
	public String wifi_address = "";
	//容器名称
	public String key_container = "";
	//智能钥匙盾应用名称
	public String key_app = "";
	//智能钥匙盾Pin码
	public String key_pin = "";
	//服务地址
	public String service_url = "";
	//钉钉临时授权码
	public String dingding_code = "";
	//附加属性
	public HashMap<String,String> extra_map = new HashMap<>();
	/**
	 * extra_token and zsszCode start empty rather than null, like the public fields above.
	 * extra_map is created empty, so entries can be added without a null check unless someone
	 * replaces the map.
	 */
	public String extra_token = "";
	public String zsszCode = "";
	/** Tag remark sent with the login (emark). */
	public String emark = "";

	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCredential_type() {
		return credential_type;
	}
	public void setCredential_type(int credential_type) {
		this.credential_type = credential_type;
	}
	/**
	 * Returns whatever setPassword stored, or null until it is called.
	 */
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCertpath() {
		return certpath;
	}
	public void setCertpath(String certpath) {
		this.certpath = certpath;
	}
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public String getInterface_port() {
		return interface_port;
	}
	public void setInterface_port(String interface_port) {
		this.interface_port = interface_port;
	}
	public int getAccessm() {
		return accessm;
	}
	public void setAccessm(int accessm) {
		this.accessm = accessm;
	}
	public String getLogin_desc() {
		return login_desc;
	}
	public void setLogin_desc(String login_desc) {
		this.login_desc = login_desc;
	}
	public String getVpn_ip() {
		return vpn_ip;
	}
	public void setVpn_ip(String vpn_ip) {
		this.vpn_ip = vpn_ip;
	}
	public int getListAuther_id() {
		return ListAuther_id;
	}
	/**
	 * The parameter starts lowercase while the field is capitalized, so the assignment needs no
	 * this qualifier; the same holds for setAuther_type.
	 */
	public void setListAuther_id(int listAuther_id) {
		ListAuther_id = listAuther_id;
	}
	public int getAuther_type() {
		return Auther_type;
	}
	public void setAuther_type(int auther_type) {
		Auther_type = auther_type;
	}
}
