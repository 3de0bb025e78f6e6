/*
 * Adds the id and name of one service to remove to the fields inherited from LogoutReqRsp; both
 * are stored as given, with no check that they match each other.
 */
package com.welvobex.sslvpn.development.model;

/**
 * The DELETE_SERVICE message: a service the user removes.
 */
public class DeleteService extends LogoutReqRsp {
	private static final long serialVersionUID = 1L;
	private int serviceid;
	private String service_name;

	public int getServiceid() {
		return serviceid;
	}

	public void setServiceid(int serviceid) {
		this.serviceid = serviceid;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
}
