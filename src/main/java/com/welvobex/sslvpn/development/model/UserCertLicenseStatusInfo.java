/*
 * Pairs an integer result with a list of string-keyed maps. The list starts null, and the getter
 * returns the stored list itself, so callers must check for null.
 */
package com.welvobex.sslvpn.development.model;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCertLicenseStatusInfo {
	private int result;
	private ArrayList<HashMap<String,Object>> lstImageItem = null;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public ArrayList<HashMap<String, Object>> getArrayList() {
		return lstImageItem;
	}
	public void setArrayList(ArrayList<HashMap<String, Object>> lstImageItem) {
		this.lstImageItem = lstImageItem;
	}
	
}
