/*
 * A serializable request holder with no logic. It carries a ticket in byte and string form, the
 * client OS type, an address and port, three lists of hardware identifiers each paired with a
 * count, and a list of installed package names. Getters return the stored references directly, and
 * setters replace them.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserDataRequest implements Serializable{
	private byte[] ticket;
	private String stringTicket;
	private static final long serialVersionUID = 1L;
	private int client_os_type;
	private String ipaddr;
	private int port;
	/**
	 * Each count is stored apart from its list, and no setter derives one from the other. A sender
	 * filling mac_hwaddr_list must also set mac_hwaddr_count, and the same holds for the hd_ and
	 * uID_ pairs.
	 */
	private int mac_hwaddr_count;
	private List<String> mac_hwaddr_list;
	private int hd_hwaddr_count;
	private List<String> hd_hwaddr_list;
	private int uID_hwAddress_count;
	private List<String> uId_hwAddress_list;
	/**
	 * Public and initialised to an empty list, unlike the three hardware lists, which stay null
	 * until their setters run.
	 */
	public List<String> package_installed_list = new ArrayList<String>(); //ANDROID应用包名安装列表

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
	public int getClient_os_type() {
		return client_os_type;
	}
	public void setClient_os_type(int client_os_type) {
		this.client_os_type = client_os_type;
	}
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getMac_hwaddr_count() {
		return mac_hwaddr_count;
	}
	public void setMac_hwaddr_count(int mac_hwaddr_count) {
		this.mac_hwaddr_count = mac_hwaddr_count;
	}
	public List<String> getMac_hwaddr_list() {
		return mac_hwaddr_list;
	}
	public void setMac_hwaddr_list(List<String> mac_hwaddr_list) {
		this.mac_hwaddr_list = mac_hwaddr_list;
	}
	public int getHd_hwaddr_count() {
		return hd_hwaddr_count;
	}
	public void setHd_hwaddr_count(int hd_hwaddr_count) {
		this.hd_hwaddr_count = hd_hwaddr_count;
	}
	public List<String> getHd_hwaddr_list() {
		return hd_hwaddr_list;
	}
	public void setHd_hwaddr_list(List<String> hd_hwaddr_list) {
		this.hd_hwaddr_list = hd_hwaddr_list;
	}
	public int getuID_hwAddress_count() {
		return uID_hwAddress_count;
	}
	public void setuID_hwAddress_count(int uID_hwAddress_count) {
		this.uID_hwAddress_count = uID_hwAddress_count;
	}
	public List<String> getuId_hwAddress_list() {
		return uId_hwAddress_list;
	}
	public void setuId_hwAddress_list(List<String> uId_hwAddress_list) {
		this.uId_hwAddress_list = uId_hwAddress_list;
	}
}
