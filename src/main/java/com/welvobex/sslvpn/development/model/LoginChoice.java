package com.welvobex.sslvpn.development.model;

/**
 * The LOGIN_CHOICE message: after a repeat-login warning, the user's choice (1 = log in anew).
 */
public class LoginChoice extends LogoutReqRsp {
	private static final long serialVersionUID = 1L;
	private int choice;

	public int getChoice() {
		return choice;
	}

	public void setChoice(int choice) {
		this.choice = choice;
	}
}
