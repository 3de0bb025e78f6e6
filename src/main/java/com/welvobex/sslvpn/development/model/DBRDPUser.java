/*
 * Serializable holder for one saved RDP login: the row id, the owning user by id and name, the RDP
 * service id, and the RDP user name and password.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * A row of the rdpUser table: the RDP account a user keeps for one RDP service.
 */
public class DBRDPUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Stored alongside user_name; nothing here keeps the two consistent.
	 */
	private int user_id;
	private String user_name;
	/**
	 * Together with user_id, it ties one saved RDP login to one user and one RDP service.
	 */
	private int serviceRDP_id;
	private String rdp_user;
	private String rdp_password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getServiceRDP_id() {
		return serviceRDP_id;
	}

	public void setServiceRDP_id(int serviceRDP_id) {
		this.serviceRDP_id = serviceRDP_id;
	}

	public String getRdp_user() {
		return rdp_user;
	}

	public void setRdp_user(String rdp_user) {
		this.rdp_user = rdp_user;
	}

	public String getRdp_password() {
		return rdp_password;
	}

	public void setRdp_password(String rdp_password) {
		this.rdp_password = rdp_password;
	}
}
