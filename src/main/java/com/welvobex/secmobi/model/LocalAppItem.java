/*
 * Mutable holder for one installed app's name, package, version text and code, install path and
 * icon; every field is null or 0 until its setter is called.
 */
package com.welvobex.secmobi.model;

/**
 * An app installed on the device, as the local-app page lists it.
 */
public class LocalAppItem {
	private String appName;
	private String pkgName;
	private String version;
	/**
	 * An int, so it can be compared numerically, unlike the display text in version.
	 */
	private int versionCode;
	private String sourceDir;
	/**
	 * Holds a live Drawable, so the item is kept in memory only and is not Serializable.
	 */
	private android.graphics.drawable.Drawable icon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public android.graphics.drawable.Drawable getIcon() {
		return icon;
	}

	public void setIcon(android.graphics.drawable.Drawable icon) {
		this.icon = icon;
	}
}
