/*
 * Carries a logout exchange as a serializable bean: a ticket kept as raw bytes and, separately, as
 * a string, plus an error number and a result code, each reached only through a plain get/set pair
 * that does no checking.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

public class LogoutReqRsp implements Serializable{
	private static final long serialVersionUID = 1L;
	private int errno;	
	private byte[] ticket;
	private String stringTicket;
	private int result;
	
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
	public int getErrno() {
		return errno;
	}
	public void setErrno(int errno) {
		this.errno = errno;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	

}
