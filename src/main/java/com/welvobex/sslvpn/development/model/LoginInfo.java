/*
 * Stores one saved login entry as a serializable value: gateway host and port, user name and
 * password, certificate settings and several int switches. Every field is private and is read and
 * written only through its getter and setter, which store values without checking them.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * 保存登录信息
 */
public class LoginInfo implements Serializable{

	/**
	 * Keeping this value fixed lets previously serialized entries still be read after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -377492492491542805L;
	private int id;
	private int type;
	private String host;
	private int port;
	/**
	 * The switch fields are plain ints, and nothing here limits them to 0 or 1, so any value a
	 * caller sets is kept.
	 */
	private int is_save_gatway; //是否始终可以使用此网关登录 
	private int is_auto_connect; //启动时自动连接此虚拟网关  
	private int certs_type;

	private String username; //用户名
	/**
	 * The field is not marked transient, so the password is part of the serialized form along with
	 * the other fields.
	 */
	private String userpwd; //用户口令
	private int is_auto_login; //建立网络资源连接时自动登录
	private int is_save_pwd; //保存口令
	private String cert_filename; //证书存放的文件名称
	private int is_cert_use_pwd; //是否需要输入口令，否则无口令登录
	
	/**
	 * Kept as a String with no format check; whatever text the caller sets is returned unchanged.
	 */
	private String add_time; //添加时间
	private String servername;
	private int vpnaddrMask;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * Accessors for the is_ fields drop that prefix, as in get_save_gatway; getIs_cert_use_pwd is
	 * the exception and keeps it.
	 */
	public int get_save_gatway() {
		return is_save_gatway;
	}
	public void set_save_gatway(int is_save_gatway) {
		this.is_save_gatway = is_save_gatway;
	}
	public int get_auto_connect() {
		return is_auto_connect;
	}
	public void set_auto_connect(int is_auto_connect) {
		this.is_auto_connect = is_auto_connect;
	}
	public int getCerts_type() {
		return certs_type;
	}
	public void setCerts_type(int certs_type) {
		this.certs_type = certs_type;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserpwd() {
		return userpwd;
	}
	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}
	public int get_auto_login() {
		return is_auto_login;
	}
	public void set_auto_login(int is_auto_login) {
		this.is_auto_login = is_auto_login;
	}
	public int get_save_pwd() {
		return is_save_pwd;
	}
	public void set_save_pwd(int is_save_pwd) {
		this.is_save_pwd = is_save_pwd;
	}
	public String getCert_filename() {
		return cert_filename;
	}
	public void setCert_filename(String cert_filename) {
		this.cert_filename = cert_filename;
	}
	public int getIs_cert_use_pwd() {
		return is_cert_use_pwd;
	}
	public void setIs_cert_use_pwd(int is_cert_use_pwd) {
		this.is_cert_use_pwd = is_cert_use_pwd;
	}
	public String getServername() {
		return servername;
	}
	public void setServername(String servername) {
		this.servername = servername;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public int getVpnaddrMask() {
		return vpnaddrMask;
	}
	public void setVpnaddrMask(int vpnaddrMask) {
		this.vpnaddrMask = vpnaddrMask;
	}
}
