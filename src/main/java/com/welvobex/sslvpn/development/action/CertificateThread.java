/*
 * Runs the certificate connection off the calling thread and reports the outcome through an
 * Android Handler. run calls CertificateAction.SSL_Cert_ServerEx and puts the resulting socket in
 * the message's obj. On failure obj stays empty, and the Bundle carries an "Exception" code string
 * plus context such as host and port. The message's what is the constructor's flag, so one handler
 * can tell requests apart.
 */
package com.welvobex.sslvpn.development.action;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.model.CertInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class CertificateThread extends Thread{
	/**
	 * 	Handle the handler
	 */
	private Handler handler;
	/**
	 * 	标志位
	 */
	private int flag;
	/**
	 * 	certInfo Class
	 */
	private CertInfo info;
	private String host;
	private int port;
	private String smxAlgCipher;

	AssetManager mAssetManager;
	public CertificateThread(Handler handler, int flag, CertInfo info, String host, int port, String smxAlgCipher) {
		super();
		this.handler = handler;
		this.flag = flag;
		this.info = info;
		this.host = host;
		this.port = port;
		this.smxAlgCipher = smxAlgCipher;
	}


	@Override
	public void run() {
		Bundle data = new Bundle();
		Message message = handler.obtainMessage();
		message.what = flag;
		CertificateAction action = new CertificateAction();
		// A null info means no client certificate is loaded, and any failure on this path is
		// reported as code "4".
		if (info == null) {
			try {
				message.obj = action.SSL_Cert_ServerEx(null, null, host, port, smxAlgCipher);
			} catch (Exception e) {
				log.e("Exception = 4 " + e.toString());
				data.putSerializable("Exception", "4");
				data.putSerializable("host", host);
				data.putSerializable("port", (int) port);
				data.putSerializable("info", e.toString());
			}
		}else{
			try {
				message.obj = action.SSL_Cert_ServerEx(info.getFilename(), info.getPassword(), host, port, smxAlgCipher);
			} catch (FileNotFoundException e) {
				log.e("Exception = 1 " + e.toString());
				data.putSerializable("Exception", "1");
				data.putInt("DBcertId", info.getId());
			} catch (NoSuchAlgorithmException e) {
				log.e("Exception = 3 " + e.toString());
				data.putSerializable("Exception", "3");
			} catch (KeyStoreException e) {
				log.e("Exception = 4 " + e.toString());
				data.putSerializable("Exception", "4");
				data.putSerializable("filepath", info.getFilename());
				data.putSerializable("host", host);
				data.putInt("port", port);
				data.putSerializable("info", e.toString());
			} catch (KeyManagementException e) {
				log.e("Exception = 5 " + e.toString());
				data.putSerializable("Exception", "5");
			} catch (CertificateException e) {
				log.e("Exception = 6 " + e.toString());
				// The message that SSL_Cert_ServerEx sets when the native layer rejects the file
				// or password becomes code "16"; other certificate errors give "6".
				if ("ERROR_PASSW_OR_FILE".equals(e.getMessage())) {
					data.putSerializable("Exception", "16");
				} else {
					data.putSerializable("Exception", "6");
				}
			} catch (UnrecoverableKeyException e) {
				log.e("Exception = 7 " + e.toString());
				data.putSerializable("Exception", "7");
			} catch (IOException e) {
				log.e("Exception = 4 " + e.toString());
				data.putSerializable("Exception", "4");
				data.putSerializable("filepath", info.getFilename());
				data.putSerializable("host", host);
				data.putSerializable("port", (int) port);
				data.putSerializable("info", e.toString());
			}
			// These keys are added whether or not the call succeeded and overwrite the same keys
			// set in the catches above. This way the handler always learns which stored
			// certificate was tried.
			data.putInt("DBcertId", info.getId());
			data.putSerializable("filepath", info.getFilename());
			data.putSerializable("passwd", info.getPassword());

		}
		message.setData(data);
		
		//判断线程是否中断
		if(this.isInterrupted()){
			log.e("user kill CertificateThread");
		}else {
			handler.sendMessage(message);
		}

	}

}
