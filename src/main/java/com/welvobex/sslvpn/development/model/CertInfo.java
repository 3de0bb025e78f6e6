/*
 * Serializable data holder for one stored certificate: its row id, file name and password.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * A row of the certs table: a certificate file and its password.
 */
public class CertInfo implements Serializable {
	/**
	 * Fixed, so the serialised form keeps the same stream id when fields change.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String filename;
	private String password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
