/*
 * Extends LogoutReqRsp with the user, the user type, the auth server id and the old and new
 * password of one change request; the fields are plain storage, with no check that the passwords
 * differ.
 */
package com.welvobex.sslvpn.development.model;

/**
 * The UPDATE_PASSWD(_JSON) message: the user's old and new password for one auth server; the
 * ticket and result as in LogoutReqRsp.
 */
public class UpdatePassword extends LogoutReqRsp {
	private static final long serialVersionUID = 1L;
	/**
	 * Public and without accessors, so it is read and written directly rather than through a
	 * getter.
	 */
	public String emark;
	private String userName;
	/**
	 * Boxed Integer, unlike the int fields elsewhere, so an unset user type or auth server stays
	 * null rather than 0; unboxing a null into an int throws NullPointerException.
	 */
	private Integer userType;
	private Integer authser_id;
	private String password_old;
	private String password_new;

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
}
