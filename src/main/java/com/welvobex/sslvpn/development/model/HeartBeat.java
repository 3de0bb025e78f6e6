/*
 * Carries the values of one heartbeat reply as a serializable value with plain get/set pairs and
 * no logic.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

public class HeartBeat implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The ticket is kept both as bytes and as a string; the setters store each one independently
	 * and never convert one into the other.
	 */
	private byte[] ticket;
	private String stringTicket;
	private int result;
	private int user_timeout;
	private int vpn_cpu;
	private int ha_count;
	/**
	 * Returns the stored array itself, so a caller that modifies it changes this object's ticket.
	 */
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
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getUser_timeout() {
		return user_timeout;
	}
	public void setUser_timeout(int user_timeout) {
		this.user_timeout = user_timeout;
	}
	public int getVpn_cpu() {
		return vpn_cpu;
	}
	public void setVpn_cpu(int vpn_cpu) {
		this.vpn_cpu = vpn_cpu;
	}
	public int getHa_count() {
		return ha_count;
	}
	public void setHa_count(int ha_count) {
		this.ha_count = ha_count;
	}
}
