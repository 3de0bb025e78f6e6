/*
 * Holds one key/value row of the setting table as a serializable bean: paramcode is the key and
 * paramvalue its value as text, both stored as given with no lookup, conversion or validation.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * A row of the setting table (paramcode -> paramvalue).
 */
public class Setting implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String paramcode;
	private String paramvalue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getParamcode() {
		return paramcode;
	}

	public void setParamcode(String paramcode) {
		this.paramcode = paramcode;
	}

	public String getParamvalue() {
		return paramvalue;
	}

	public void setParamvalue(String paramvalue) {
		this.paramvalue = paramvalue;
	}
}
