/*
 * Gateway stand-in: a small SSL VPN gateway for running and testing the client here, where the
 * real gateway can't be had. One TLS port on loopback serves both the framed messages of the
 * client's action classes (a connection that starts with the byte 0xFE, then TLS) and HTTPS
 * pages (a connection that starts with TLS). Users, auth servers, services and policy come from
 * a JSON data file (stubs/gateway/sample-data.json); every answer is computed from that data,
 * the request and the sessions it keeps.
 *
 * Start: java gateway.GatewayStandIn <address> <port> [data.json]
 */
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class GatewayStandIn {
    public static final File DIR = findDir();
    public static final String STORE_PASSWORD = "standin";

    final JSONObject data;
    final Sessions sessions;
    private final SSLContext tls;
    private final ServerSocket server;
    private final Messages messages;
    private final Pages pages;
    private volatile boolean running = true;
    private final java.util.Set<Socket> open = ConcurrentHashMap.newKeySet();

    public GatewayStandIn(String address, int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        sessions = new Sessions(data);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "gateway.p12"))) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        final X509Certificate userCa = (X509Certificate) ks.getCertificate("userca");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        // Client certificates are asked for, not required; LOGIN of a certificate server checks
        // that the one presented was issued by the stand-in's user CA.
        tls.init(kmf.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[]{userCa}; }
        }}, new SecureRandom());
        messages = new Messages(this, userCa);
        pages = new Pages(this);
        server = new ServerSocket(port, 50, InetAddress.getByName(address));
        Thread t = new Thread(this::acceptLoop, "gateway-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on a free loopback port with the sample data. */
    public static GatewayStandIn startSample() throws Exception {
        return new GatewayStandIn("127.0.0.1", 0, new File(DIR, "sample-data.json"));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public JSONObject data() {
        return data;
    }

    public Sessions sessions() {
        return sessions;
    }

    public Pages pages() {
        return pages;
    }

    void messagesAuthorize(String uid, String user) {
        messages.authorizeQr(uid, user);
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        sessions.closeTunnels();
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> {
                    serve(s);
                    if (s.isClosed()) open.remove(s);
                }, "gateway-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    private void serve(Socket raw) {
        try {
            raw.setSoTimeout(30000);
            InputStream in = raw.getInputStream();
            int first = in.read();
            if (first < 0) {
                raw.close();
                return;
            }
            boolean framed = first == 0xFE;
            Socket under = framed ? raw : new Prefixed(raw, first);
            SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(under, null, raw.getPort(), true);
            s.setUseClientMode(false);
            s.setWantClientAuth(true);
            s.startHandshake();
            if (framed) {
                serveFrame(s);
            } else {
                pages.serve(s);
            }
        } catch (Exception e) {
            if (System.getProperty("gateway.debug") != null) e.printStackTrace();
            try {
                raw.close();
            } catch (IOException ignored) {
                // closed
            }
        }
    }

    private void serveFrame(SSLSocket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        int tag = in.readInt();
        int len = in.readInt();
        byte[] body = new byte[len];
        in.readFully(body);
        JSONObject json = new JSONObject();
        if (len >= 4) {
            int jl = ByteBuffer.wrap(body, 0, 4).getInt();
            if (jl > 0 && jl <= len - 4) {
                json = new JSONObject(new String(body, 4, jl, StandardCharsets.UTF_8));
            }
        }
        X509Certificate peer = null;
        try {
            peer = (X509Certificate) s.getSession().getPeerCertificates()[0];
        } catch (SSLPeerUnverifiedException ignored) {
            // no client certificate
        }
        Messages.Reply reply = messages.handle(tag, json, peer, s);
        if (reply == null) {
            return; // a tunnel: the socket stays open until the session ends
        }
        byte[] out = frame(tag, reply.result, reply.json);
        OutputStream os = s.getOutputStream();
        os.write(out, 0, 8); // the header and the rest arrive apart, as over a real network
        os.flush();
        os.write(out, 8, out.length - 8);
        os.flush();
        s.close();
    }

    /** A socket whose input starts with a byte already read from it. */
    static class Prefixed extends Socket {
        private final Socket raw;
        private final InputStream in;

        Prefixed(Socket raw, int first) throws IOException {
            this.raw = raw;
            this.in = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(new byte[]{(byte) first}),
                    raw.getInputStream());
        }

        @Override public InputStream getInputStream() { return in; }
        @Override public OutputStream getOutputStream() throws IOException { return raw.getOutputStream(); }
        @Override public void close() throws IOException { raw.close(); }
        @Override public boolean isConnected() { return raw.isConnected(); }
        @Override public boolean isClosed() { return raw.isClosed(); }
        @Override public InetAddress getInetAddress() { return raw.getInetAddress(); }
        @Override public int getPort() { return raw.getPort(); }
        @Override public int getLocalPort() { return raw.getLocalPort(); }
        @Override public java.net.SocketAddress getRemoteSocketAddress() { return raw.getRemoteSocketAddress(); }
        @Override public void setSoTimeout(int t) throws java.net.SocketException { raw.setSoTimeout(t); }
        @Override public int getSoTimeout() throws java.net.SocketException { return raw.getSoTimeout(); }
        @Override public void shutdownInput() throws IOException { raw.shutdownInput(); }
        @Override public void shutdownOutput() throws IOException { raw.shutdownOutput(); }
    }

    static byte[] frame(int tag, int result, JSONObject json) {
        byte[] j = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        int padded = (j.length + 3) / 4 * 4;
        ByteBuffer b = ByteBuffer.allocate(16 + padded);
        b.putInt(result == 0 ? tag : (tag | 0x80000000)).putInt(8 + padded).putInt(result).putInt(j.length).put(j);
        return b.array();
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            try {
                if (eq > 0) m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // a bad escape: the parameter is dropped
            }
        }
        return m;
    }

    static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static File findDir() {
        for (File d = new File(".").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/gateway/gateway.p12");
            if (f.exists()) return f.getParentFile();
        }
        return new File("stubs/gateway");
    }

    static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        File file = args.length > 2 ? new File(args[2]) : new File(DIR, "sample-data.json");
        GatewayStandIn g = new GatewayStandIn(address, port, file);
        System.out.println("gateway stand-in on " + address + ":" + g.getPort() + " with " + file);
        System.out.println("commands: approve <user> | end <user> | sms <user> | quit");
        java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        String line;
        while ((line = r.readLine()) != null && !line.trim().equals("quit")) {
            String[] p = line.trim().split("\\s+");
            if (p.length < 2) continue;
            if (p[0].equals("approve")) g.sessions.approve(p[1]);
            if (p[0].equals("end")) g.sessions.endUser(p[1]);
            if (p[0].equals("sms")) System.out.println(g.sessions.lastCode(p[1]));
        }
        if (line == null) Thread.currentThread().join(); // no console: run until killed
        g.stop();
    }
}
