package com.welvobex.sslvpn.development.tool;

import com.welvobex.secmobi.model.ServiceImageDB;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The trust-all TLS factory for the gateway's HTTPS pages (update check, apk download): the one
 * ServiceImageDB.trustAllHosts installs.
 */
public class TrustAllSocket {

	public static SSLSocketFactory getSSLSocketFactory() {
		ServiceImageDB.trustAllHosts();
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}
}
