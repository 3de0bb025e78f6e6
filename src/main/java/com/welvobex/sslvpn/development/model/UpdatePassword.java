package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * The UPDATE_PASSWD(_JSON) message: the user's old and new password for one auth server.
 */
public class UpdatePassword implements Serializable {
	private static final long serialVersionUID = 1L;
	public String emark;
	private byte[] ticket;
	private String stringTicket;
	private String userName;
	private Integer userType;
	private Integer authser_id;
	private String password_old;
	private String password_new;
	private int result;

	public byte[] getTicket() {
		return ticket;
	}

	public void setTicket(byte[] ticket) {
		this.ticket = ticket;
	}

	public String getStringTicket() {
		return stringTicket;
	}

	public void setStringTicket(String stringTicket) {
		this.stringTicket = stringTicket;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getAuthser_id() {
		return authser_id;
	}

	public void setAuthser_id(Integer authser_id) {
		this.authser_id = authser_id;
	}

	public String getPassword_old() {
		return password_old;
	}

	public void setPassword_old(String password_old) {
		this.password_old = password_old;
	}

	public String getPassword_new() {
		return password_new;
	}

	public void setPassword_new(String password_new) {
		this.password_new = password_new;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
