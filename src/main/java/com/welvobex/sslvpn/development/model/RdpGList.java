package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * An RDP service group of the user data (rdpgroup_list).
 */
public class RdpGList implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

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
}
