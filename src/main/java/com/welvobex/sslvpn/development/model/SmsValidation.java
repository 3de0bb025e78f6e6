/*
 * A serializable holder with no logic. It carries a ticket as both a byte array and a string, plus
 * a send type, a rand_pass string and an integer result. The byte and string tickets are separate
 * fields, and neither is derived from the other.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

public class SmsValidation implements Serializable{  
	private static final long serialVersionUID = 1L;
	private  byte[] 	ticket;
	private  String  stringTicket;
	private String send_type;
	private String rand_pass;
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
	public String getSend_type() {
		return send_type;
	}
	public void setSend_type(String send_type) {
		this.send_type = send_type;
	}
	public String getRand_pass() {
		return rand_pass;
	}
	public void setRand_pass(String rand_pass) {
		this.rand_pass = rand_pass;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}

}
