/*
 * Holds one userCert row as a plain serializable bean: a numeric id plus six string columns for
 * the certificate's name, the gateway address and port it was applied on, a time, a licence and a
 * download field. Each value is stored exactly as given, with no parsing or checks.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * A row of the userCert table: a user certificate applied for on a gateway.
 */
public class DBUserCert implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String certName;
	private String certIp;
	/**
	 * Kept as text, not a number, so a non-numeric or out-of-range port is stored unchanged and
	 * must be checked by whoever reads it.
	 */
	private String certPort;
	private String certTime;
	private String certLicense;
	private String certDown;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCertName() {
		return certName;
	}

	public void setCertName(String certName) {
		this.certName = certName;
	}

	public String getCertIp() {
		return certIp;
	}

	public void setCertIp(String certIp) {
		this.certIp = certIp;
	}

	public String getCertPort() {
		return certPort;
	}

	public void setCertPort(String certPort) {
		this.certPort = certPort;
	}

	public String getCertTime() {
		return certTime;
	}

	public void setCertTime(String certTime) {
		this.certTime = certTime;
	}

	public String getCertLicense() {
		return certLicense;
	}

	public void setCertLicense(String certLicense) {
		this.certLicense = certLicense;
	}

	public String getCertDown() {
		return certDown;
	}

	public void setCertDown(String certDown) {
		this.certDown = certDown;
	}
}
