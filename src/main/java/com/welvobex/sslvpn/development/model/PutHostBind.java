/*
 * Carries a host-binding exchange as a serializable bean: a result code, a ticket in byte and
 * string forms, a binding flag, three lists of hardware addresses each paired with a count field,
 * and a device remark. Counts and lists are set separately, so a count is not computed from its
 * list and the caller keeps them consistent; the lists stay null until set.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;
import java.util.List;

public class PutHostBind implements Serializable {
	private static final long serialVersionUID = 1L;
	private int result;
	private byte[] ticket;
	private String stringTicket;
	/**
	 * Stored as an int; the class gives no named values for it.
	 */
	private int hostcheck;// 绑定flag
	private int mac_hwaddr_count;	
	/**
	 * The list setters keep the caller's list reference, so later changes to that list show
	 * through the getters.
	 */
	private List<String> mac_hwaddr_list;
	private int hd_hwaddr_count;	
	private List<String> hd_hwaddr_list;
	private int uId_hwAddress_count;	
	private List<String> uId_hwAddress_list;
	
	/**
	 * A single string, reached through getDeviceRemarkList and setDeviceRemarkList.
	 */
	private String deviceRemark;
	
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
	public int getHostcheck() {
		return hostcheck;
	}
	public void setHostcheck(int hostcheck) {
		this.hostcheck = hostcheck;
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
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getuId_hwAddress_count() {
		return uId_hwAddress_count;
	}
	public void setuId_hwAddress_count(int uId_hwAddress_count) {
		this.uId_hwAddress_count = uId_hwAddress_count;
	}
	public List<String> getuId_hwAddress_list() {
		return uId_hwAddress_list;
	}
	public void setuId_hwAddress_list(List<String> uId_hwAddress_list) {
		this.uId_hwAddress_list = uId_hwAddress_list;
	}
	public void setDeviceRemarkCount(int uId_hwAddress_count) {
		this.uId_hwAddress_count = uId_hwAddress_count;
	}
	public String getDeviceRemarkList() {		
		return deviceRemark;
	}
	public void setDeviceRemarkList(String deviceRemark) {
		this.deviceRemark = deviceRemark;
	}
	
	
}
