/*
 * An X509TrustManager that passes every client and server certificate check to the platform's
 * default trust manager. The constructor finds that manager once and keeps it in a field. When
 * none can be found, the check methods reject every chain and no issuers are reported.
 */
package com.welvobex.sslvpn.development.tool;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 验证证书，委托给系统默认的信任管理器
 *
 */
public class MyX509TrustManager implements X509TrustManager {

	private X509TrustManager defaultTrustManager;

	public MyX509TrustManager() {
		try {
			// Passing a null KeyStore makes the factory use the platform's default trust store.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// Keeps the first X509 manager in the list. If the list holds none, the field stays
			// null, the same as after an exception.
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
		} catch (GeneralSecurityException e) {
			defaultTrustManager = null;
		}
	}

	/**
	 * With no default manager, any chain is refused by a CertificateException and never accepted.
	 */
	public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkClientTrusted(certificates, authType);
	}
	public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkServerTrusted(certificates, authType);
	}
	/**
	 * Returns an empty array, not null, when no default manager exists.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		if (defaultTrustManager == null) {
			return new X509Certificate[0];
		}
		return defaultTrustManager.getAcceptedIssuers();
	}

}
