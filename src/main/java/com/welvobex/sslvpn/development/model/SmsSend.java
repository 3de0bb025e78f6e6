package com.welvobex.sslvpn.development.model;

/**
 * The SMS_SEND message: where the code goes (type 1 SMS, 257 mail).
 */
public class SmsSend extends SmsValidation {
	private static final long serialVersionUID = 1L;
	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
