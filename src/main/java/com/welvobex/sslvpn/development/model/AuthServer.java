/*
 * Data holder for one gateway authentication server. The public fields are assigned directly,
 * while the rest go through getters and setters. Both groups are serialised, with a fixed
 * serialVersionUID.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * One authentication server of the gateway (GET_PORTAL AuthList), with what the login
 * reply adds for its second factor.
 */
public class AuthServer implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Public fields are read and written directly, with no accessor, except that getOpt_flag also
	 * reads secid_flag.
	 */
	public int qrcode_flag;
	public int secid_flag;
	public String sub_auth_key_container;
	public String sub_auth_key_app;
	public String sub_auth_cert_type;
	public int one_step_type;
	/**
	 * Unset fields stay null or 0; nothing checks that ip and port are present.
	 */
	private int id;
	private String name;
	private int subId;
	private String subName;
	private int subType;
	private String ip;
	private int port;
	private String subUserName;
	private String transName;
	private String transPwd;
	private int authTransFlag;
	private String cellPhone;
	private int SMSAuthFlag;
	private int smsSend;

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

	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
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

	public String getSubUserName() {
		return subUserName;
	}

	public void setSubUserName(String subUserName) {
		this.subUserName = subUserName;
	}

	public String getTransName() {
		return transName;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	public String getTransPwd() {
		return transPwd;
	}

	public void setTransPwd(String transPwd) {
		this.transPwd = transPwd;
	}

	public int getAuthTransFlag() {
		return authTransFlag;
	}

	public void setAuthTransFlag(int authTransFlag) {
		this.authTransFlag = authTransFlag;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public int getSMSAuthFlag() {
		return SMSAuthFlag;
	}

	public void setSMSAuthFlag(int SMSAuthFlag) {
		this.SMSAuthFlag = SMSAuthFlag;
	}

	public int getSmsSend() {
		return smsSend;
	}

	public void setSmsSend(int smsSend) {
		this.smsSend = smsSend;
	}

	/** The IamFlag the portal parser stores in secid_flag. */
	public int getOpt_flag() {
		// There is no setOpt_flag; the value changes only by assigning secid_flag.
		return secid_flag;
	}
}
