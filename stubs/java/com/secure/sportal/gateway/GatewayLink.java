/* Replacement for the outside SDK com.secure.sportal (not available): the connection to the
 * gateway. A TCP connection, the byte 0xFE that announces a framed message (as the app's own
 * CertificateAction does), then TLS that trusts the gateway's certificate and presents the
 * client certificate handed to SPLibBridge.setSSLCertificate when asked to. */
package com.secure.sportal.gateway;

import com.secure.comm.net.SPHttpClient;
import com.secure.sportal.jni.SPLibBridge;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocket;

public class GatewayLink {
    public static final int CONNECT_TIMEOUT_MS = 10000;

    public static Socket createSocket(String ip, int port) throws IOException {
        return open(ip, port, null);
    }

    public static Socket createSocket(String ip, int port, String unused, boolean withClientCert) throws IOException {
        return open(ip, port, withClientCert ? SPLibBridge.clientKeyManagers() : null);
    }

    /** The GM (SM2) form: this replacement has no GM TLS, so it connects as above. */
    public static Socket createSocket(String ip, int port, String unused, boolean withClientCert, int version,
                                      Object unused2) throws IOException {
        return createSocket(ip, port, unused, withClientCert);
    }

    /** 0 standard TLS; 1 or 2 for the SM ciphers the gateway names. */
    public static int getSSLSMXVersion(String cipher) {
        if (cipher == null || cipher.isEmpty()) return 0;
        return cipher.toUpperCase().contains("SM4") ? 2 : 1;
    }

    static Socket open(String ip, int port, KeyManager[] keys) throws IOException {
        Socket tcp = new Socket();
        tcp.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
        try {
            tcp.getOutputStream().write(0xFE);
            tcp.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) SPHttpClient.trustAll(keys).getSocketFactory().createSocket(tcp, ip, port, true);
            tls.startHandshake();
            return tls;
        } catch (IOException e) {
            tcp.close();
            throw e;
        } catch (Exception e) {
            tcp.close();
            throw new IOException(e);
        }
    }

    /** One framed request: [tag][len][json length][json][padding] -> reply {result, json}. */
    public static Reply exchange(String ip, int port, int tag, JSONObject body) throws IOException {
        try (Socket s = createSocket(ip, port)) {
            byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
            int padded = (json.length + 3) / 4 * 4;
            ByteBuffer out = ByteBuffer.allocate(12 + padded);
            out.putInt(tag).putInt(4 + padded).putInt(json.length).put(json);
            OutputStream os = s.getOutputStream();
            os.write(out.array());
            os.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readInt();
            int len = in.readInt();
            Reply reply = new Reply();
            reply.result = in.readInt();
            byte[] rest = readAll(in, len - 4);
            if (rest.length >= 4) {
                int jl = ByteBuffer.wrap(rest, 0, 4).getInt();
                if (jl > 0 && jl <= rest.length - 4) {
                    try {
                        reply.json = new JSONObject(new String(rest, 4, jl, StandardCharsets.UTF_8));
                    } catch (Exception ignored) {
                        reply.json = new JSONObject();
                    }
                }
            }
            return reply;
        }
    }

    static byte[] readAll(InputStream in, int max) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while (b.size() < max && (n = in.read(buf, 0, Math.min(buf.length, max - b.size()))) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    public static class Reply {
        public int result;
        public JSONObject json = new JSONObject();
    }
}
