/*
 * A plain holder, not Serializable, for a certificate path, a GBKCertPath, a license string and an
 * integer result. The two paths are independent fields with no conversion between them.
 */
package com.welvobex.sslvpn.development.model;

public class UserCertDownloadInfo {
	private String certPath;
	private int result;
	private String certLicense;
	private String GBKCertPath;
	
	public String getCertPath() {
		return certPath;
	}
	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}
	public String getGBKCertPath() {
		return GBKCertPath;
	}
	public void setGBKCertPath(String GBKCertPath) {
		this.GBKCertPath = GBKCertPath;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getCertLicense() {
		return certLicense;
	}
	public void setCertLicense(String certLicense) {
		this.certLicense = certLicense;
	}
	 
}
