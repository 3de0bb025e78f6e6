/*
 * Gateway stand-in (see GatewayStandIn): the HTTPS pages on the same port. One request per
 * connection (Connection: close), GET with Range for downloads, POST for the log upload.
 */
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Pages {
    private final GatewayStandIn gw;
    private volatile String lastUploadedLog;

    Pages(GatewayStandIn gw) {
        this.gw = gw;
    }

    /** The last log the client uploaded. */
    public String lastUploadedLog() {
        return lastUploadedLog;
    }

    void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String requestLine = line(in);
        Map<String, String> headers = new HashMap<>();
        for (String h; !(h = line(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.US), h.substring(colon + 1).trim());
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> q = GatewayStandIn.query(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
        byte[] body = new byte[0];
        if (headers.containsKey("content-length")) {
            body = new byte[Integer.parseInt(headers.get("content-length"))];
            int off = 0;
            while (off < body.length) {
                int n = in.read(body, off, body.length - off);
                if (n < 0) break;
                off += n;
            }
        }
        OutputStream out = s.getOutputStream();
        try {
            route(method, path, q, headers, body, out);
        } catch (Exception e) {
            send(out, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8), null);
        }
        out.flush();
        s.close();
    }

    private void route(String method, String path, Map<String, String> q, Map<String, String> headers, byte[] body,
                       OutputStream out) throws Exception {
        JSONObject version = gw.data.optJSONObject("version");
        if (path.equals("/client/custom_lang.json")) {
            send(out, 200, "application/json", gw.data.getJSONObject("custom_lang").toString().getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/download/mobile/software/sslvpn-version.xml") && version != null) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
                    + "<versionCode>" + version.getInt("versionCode") + "</versionCode>\n"
                    + "<isUpdate>" + version.getInt("isUpdate") + "</isUpdate>\n"
                    + "<updateMessage>" + GatewayStandIn.base64(version.optString("updateMessage")) + "</updateMessage>\n"
                    + "<apkName>" + version.getString("apkName") + "</apkName>\n"
                    + "<package_name>" + version.optString("package_name") + "</package_name>\n</update>\n";
            send(out, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/download/mobile/software/android-version.xml") && version != null) {
            String xml = "<update><versionName>" + version.optString("versionName") + "</versionName></update>";
            send(out, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8), null);
        } else if (version != null && path.equals("/download/mobile/software/" + version.getString("apkName"))) {
            sendFile(out, generated(version.getString("apkName"), version.optInt("apkSize", 4096)), headers, version.getString("apkName"));
        } else if (path.startsWith("/download/files/")) {
            String name = path.substring("/download/files/".length());
            JSONArray files = GatewayStandIn.arr(gw.data, "files");
            for (int i = 0; i < files.length(); i++) {
                if (files.optJSONObject(i).getString("name").equals(name)) {
                    sendFile(out, generated(name, files.optJSONObject(i).getInt("size")), headers, name);
                    return;
                }
            }
            send(out, 404, "text/plain", new byte[0], null);
        } else if (path.equals("/fw/png.php")) {
            send(out, 200, "text/plain", "/fw/images/apk.png".getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/fw/images/apk.png")) {
            send(out, 200, "image/png", Files.readAllBytes(new File(GatewayStandIn.DIR, "www/apk.png").toPath()), null);
        } else if (path.equals("/fw/down.php") && "sso-js".equals(q.get("type"))) {
            send(out, 200, "application/javascript", gw.data.optString("sso_js", "").getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/sectoken.php")) {
            send(out, 200, "text/html", "<html><body>SecID</body></html>".getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/client/log_upload") && method.equals("POST")) {
            lastUploadedLog = new String(body, StandardCharsets.UTF_8);
            send(out, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/qr/authorize")) {
            JSONObject u = gw.sessions.userByName(q.getOrDefault("user", ""));
            boolean ok = u != null && Messages.totp(u.optString("otp_secret")).equals(q.get("code"));
            if (ok) gw.messagesAuthorize(q.get("uid"), u.getString("name"));
            send(out, ok ? 200 : 403, "text/plain", new byte[0], null);
        } else {
            send(out, 404, "text/plain", new byte[0], null);
        }
    }

    /** Deterministic file content of a size (the stand-in's files have no other content). */
    static byte[] generated(String name, int size) {
        byte[] b = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            b[i] = (byte) (seed >>> 16);
        }
        return b;
    }

    private void sendFile(OutputStream out, byte[] content, Map<String, String> headers, String name) throws IOException {
        int rate = gw.data.optInt("download_rate", 0); // bytes a second; 0: as fast as it goes
        String range = headers.get("range");
        Map<String, String> extra = new HashMap<>();
        extra.put("Content-Disposition", "attachment; filename=\"" + name + "\"");
        extra.put("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= content.length) {
                send(out, 416, "application/octet-stream", new byte[0], extra);
                return;
            }
            byte[] part = java.util.Arrays.copyOfRange(content, from, content.length);
            extra.put("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            send(out, 206, "application/octet-stream", part, extra, rate);
        } else {
            send(out, 200, "application/octet-stream", content, extra, rate);
        }
    }

    private static void send(OutputStream out, int code, String type, byte[] body, Map<String, String> extra)
            throws IOException {
        send(out, code, type, body, extra, 0);
    }

    private static void send(OutputStream out, int code, String type, byte[] body, Map<String, String> extra, int rate)
            throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 " + code + " " + (code < 300 ? "OK" : "Error") + "\r\n");
        h.append("Content-Type: ").append(type).append("\r\n");
        h.append("Content-Length: ").append(body.length).append("\r\n");
        h.append("Connection: close\r\n");
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        h.append("\r\n");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (rate <= 0) {
            all.write(body);
            out.write(all.toByteArray());
            return;
        }
        out.write(all.toByteArray());
        int chunk = Math.max(1, rate / 10);
        for (int off = 0; off < body.length; off += chunk) {
            out.write(body, off, Math.min(chunk, body.length - off));
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }
}
