/* Replacement for the outside SDK com.secure.sportal (not available). The TF-card / USB key is
 * a device: it refuses unless a test hands the stand-in a key (setKey). probeConnectivity
 * really probes each URL (http/https GET, ssl://host:port TLS connect). */
package com.secure.sportal.sdk;

import android.os.Handler;
import android.os.Looper;

import com.secure.comm.entry.SPMessageCallbackEx;
import com.secure.comm.entry.SPX509Info;
import com.secure.comm.net.SPHttpClient;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

public class SPVPNTool {
    public static final String FAIL = "失败";
    public static final String OK = "成功";
    private static String keyPin;
    private static SPX509Info keyCert;

    /** A key with its PIN and certificate, as a test puts one in; null takes it out. */
    public static void setKey(String pin, SPX509Info cert) {
        keyPin = pin;
        keyCert = cert;
    }

    public static SPX509Info getTFCertInfo(String pin, String app, String container) {
        if (keyCert != null && keyPin != null && keyPin.equals(pin)) return keyCert;
        return new SPX509Info();
    }

    public static boolean getTFKeyCertSign(String pin, String app, String container, Object unused, JSONObject out) {
        if (keyCert == null || keyPin == null || !keyPin.equals(pin)) return false;
        try {
            out.put("cert_subject", keyCert.subject);
            out.put("cert_issuer", keyCert.issuer);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void probeConnectivity(final List<String> urls, final SPMessageCallbackEx callback) {
        final Handler ui = new Handler(Looper.getMainLooper());
        for (final String url : new ArrayList<>(urls)) {
            new Thread(() -> {
                final String result = probe(url);
                ui.post(() -> callback.onMessageCallback(url, result));
            }).start();
        }
    }

    static String probe(String url) {
        long start = System.currentTimeMillis();
        try {
            if (url.startsWith("ssl://")) {
                URI u = new URI(url);
                Socket tcp = new Socket();
                tcp.connect(new InetSocketAddress(u.getHost(), u.getPort()), SPHttpClient.TIMEOUT_MS);
                try (SSLSocket s = (SSLSocket) SPHttpClient.trustAll(null).getSocketFactory()
                        .createSocket(tcp, u.getHost(), u.getPort(), true)) {
                    s.startHandshake();
                }
            } else {
                HttpURLConnection c = SPHttpClient.open(url);
                c.getResponseCode();
                c.disconnect();
            }
            return OK + " " + (System.currentTimeMillis() - start) + "ms";
        } catch (Exception e) {
            return FAIL;
        }
    }
}
