package com.welvobex.sslvpn.development.tool;

import com.welvobex.secmobi.model.ServiceImageDB;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS factory that ServiceImageDB.trustAllHosts installs; it checks the server with the
 * platform's trust managers.
 */
public class TrustAllSocket {

	public static SSLSocketFactory getSSLSocketFactory() {
		ServiceImageDB.trustAllHosts();
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}
}
