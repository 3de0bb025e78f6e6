/*
 * Extends UserCertDownloadInfo with the fields of a certificate application: the subject, from
 * country down to name and email, the password set on the certificate, a data string and a
 * validity in days. Each value is stored as given.
 */
package com.welvobex.sslvpn.development.model;

/**
 * The APPLY_USER_CERT message: the subject of the certificate the user applies for, its
 * password and validity; the reply's result and licence come back as in UserCertDownloadInfo.
 */
public class UserCertApplyInfo extends UserCertDownloadInfo {
	/**
	 * Free text, like the other subject fields; nothing here checks a country or province code or
	 * the form of the email.
	 */
	private String countries;
	private String provinces;
	private String city;
	private String company;
	private String department;
	private String name;
	private String email;
	private String passwd;
	private String data;
	/**
	 * A primitive int, so an unset validity reads 0 rather than null, and nothing here rejects
	 * zero or negative days.
	 */
	private int days;

	public String getCountries() {
		return countries;
	}

	public void setCountries(String countries) {
		this.countries = countries;
	}

	public String getProvinces() {
		return provinces;
	}

	public void setProvinces(String provinces) {
		this.provinces = provinces;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}
