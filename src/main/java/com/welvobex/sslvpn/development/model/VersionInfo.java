/*
 * Carries the values that XMLParserUtil.getUpdateInfo reads from the version file, one field for
 * each known tag, with no checks on the numbers.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

/**
 * The gateway's client version file (sslvpn-version.xml). isUpdate: 0 none, 1 forced, 2 optional;
 * updateMessage is Base64.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Public and without an accessor; the parser fills it directly from the package_name tag.
	 */
	public String package_name_gateway;
	private int versionCode;
	private int isUpdate;
	/**
	 * Kept as read, still Base64-encoded; the reader must decode it before showing it.
	 */
	private String updateMessage;
	private String apkName;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.updateMessage = updateMessage;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
}
