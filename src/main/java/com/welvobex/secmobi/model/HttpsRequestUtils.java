/*
 * Downloads a single-sign-on inject script in the background and stores its text in
 * PublicData.ssoInjectScript. getSsoInjectScript starts an HttpsRequestAsTask. When
 * GlobalApp.isOemGM() is false, that task reads the URL through getInputStreamByUrl after a
 * default TLS socket factory is installed; otherwise it calls SPHttpClient.getPage.
 */
package com.welvobex.secmobi.model;

import android.os.AsyncTask;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;
import com.secure.comm.net.SPHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpsRequestUtils {
	private static final String LOG = "HttpsRequestUtils";
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
			HttpsURLConnection.getDefaultHostnameVerifier();
	/**
	 * Despite its name, this verifier forwards every check to the platform's default
	 * HostnameVerifier, which was captured when the class loaded.
	 */
	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

		public boolean verify(String hostname, SSLSession session) {

			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);

		}

	};

 
	/** 

	 * Install a TLS context that checks server certificates with the platform's trust managers 

	 */

	public static void trustAllHosts() {

		// Install the TLS context with the platform's trust managers 

		try {

			SSLContext sc = SSLContext.getInstance("TLS");

			// Null key and trust managers make init use the platform defaults, so server
			// certificates are checked against the system trust store.
			sc.init(null, null, new SecureRandom());

			// This replaces the process-wide default factory for every HttpsURLConnection opened
			// after it, and each call installs a fresh context.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (Exception e) {

			// Failures are only logged, and the previous default factory stays in place.
			e.printStackTrace();
			PLog.e(e.getMessage());

		}

	}
	

	public static InputStream getInputStreamByUrl(String urlString) {
		InputStream is = null;
		
		try {
			URL url = new URL(urlString);
			trustAllHosts();
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			
			if (url.getProtocol().toLowerCase().equals("https")) {
				((HttpsURLConnection) urlConnection).setHostnameVerifier(DO_NOT_VERIFY);
			} else {
				HttpURLConnection httpurlConnection = (HttpURLConnection) url.openConnection();
			}
			
			is = ((HttpURLConnection) url.openConnection()).getInputStream();
		} catch(Exception e) {
			// Any exception ends here, such as a malformed URL or a failed connection, and the
			// method then returns null.
			e.printStackTrace();
		}
		return is;
	}
	
    public static void getSsoInjectScript(String url) {
    	// A null url throws NullPointerException here, while an empty one is logged and nothing is
    	// fetched.
    	if (url.isEmpty()) {
    		PLog.e("input url is empty");
    		return;
    	}
    	
    	HttpsRequestAsTask httpsTask = new HttpsRequestAsTask();
    	// The download runs asynchronously, so PublicData.ssoInjectScript changes some time after
    	// this method returns.
    	httpsTask.execute(url);
    }
    
    private static class HttpsRequestAsTask extends AsyncTask<String, Integer, String> {
    	String url = "";
    	
    	@Override
    	protected String doInBackground(String... params) {
    		String ssoJsFile = "";
    		url = params[0];
    		
    		PLog.d("start to get inputStream => " + url);
    		
			if (!GlobalApp.isOemGM()) {
				InputStream in = HttpsRequestUtils.getInputStreamByUrl(url);
				if (in == null) {
					PLog.e("connect Failed:" + url);
					// When the connection fails, the shared script keeps its previous value.
					return "";
				}
				
				ssoJsFile = getSsoJSFile(in);
				
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				PLog.d("get sso js file in gm type");
				ssoJsFile = SPHttpClient.getPage(url);
			}
    		
			// Both branches end here, so the last task to finish decides the stored script.
			PublicData.ssoInjectScript =  ssoJsFile;
    		return ssoJsFile;
    	}
    	
    	/**
    	 * 解析输入流拼成完整的JS脚本或者HTML代码
    	 */
    	private String getSsoJSFile(InputStream in) {
    		// Without a charset argument, InputStreamReader decodes with the platform default
    		// charset.
    		BufferedReader br = new BufferedReader(new InputStreamReader(in));
    		StringBuilder sb = new StringBuilder();
    		String temp = null;
 
    		try {
				// readLine drops line breaks, so each line gets its own back. After an
				// IOException, the text read so far is still returned.
				while ((temp = br.readLine()) != null) {
					//拼接成完整的html代码
					sb.append(temp).append('\n');
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    		return sb.toString();
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		
    	}
    }
}
