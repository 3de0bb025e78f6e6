/* Replacement for the outside SDK com.secure.comm (not available): HTTPS requests to the
 * gateway, trusting its own certificate as the app's trust-all helpers do. */
package com.secure.comm.net;

import com.secure.PLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SPHttpClient {
    public static final int TIMEOUT_MS = 10000;

    /** A TLS context that accepts the gateway's certificate, presenting the given keys if any. */
    public static SSLContext trustAll(KeyManager[] keys) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(keys, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, new SecureRandom());
        return ctx;
    }

    public static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(trustAll(null).getSocketFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier((h, s) -> true);
        }
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    /** GET of a page; "" on failure. */
    public static String getPage(String url) {
        try {
            HttpURLConnection conn = open(url);
            if (conn.getResponseCode() != 200) {
                PLog.w("getPage " + url + " -> HTTP " + conn.getResponseCode());
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            PLog.w("getPage " + url + ": " + e);
            return "";
        }
    }

    /** A GET that resumes at offset; conn is null when the server doesn't answer with the file. */
    public static SPHttpResponse download(String url, int flags, long offset, long knownSize) {
        SPHttpResponse rsp = new SPHttpResponse();
        try {
            HttpURLConnection conn = open(url);
            if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) return rsp;
            long len = conn.getContentLength();
            rsp.contentLength = len < 0 ? knownSize : (code == 206 ? offset + len : len);
            String cd = conn.getHeaderField("Content-Disposition");
            if (cd != null && cd.contains("filename=")) {
                rsp.filename = cd.substring(cd.indexOf("filename=") + 9).replace("\"", "").trim();
            } else {
                String path = conn.getURL().getPath();
                rsp.filename = path.substring(path.lastIndexOf('/') + 1);
            }
            rsp.conn = conn;
        } catch (Exception e) {
            PLog.w("download " + url + ": " + e);
        }
        return rsp;
    }
}
