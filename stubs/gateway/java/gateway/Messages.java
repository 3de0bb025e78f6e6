/*
 * Gateway stand-in (see GatewayStandIn): the framed messages, answered from the data file, the
 * request and the sessions. Tags and fields are the client's (sslvpn/development/action and the
 * SDK replacement in stubs/java).
 */
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Messages {
    public static final int GET_PORTAL = 0x2000202, LOGIN = 0x2000203, LOGIN_CHOICE = 0x2000204,
            GET_USERDATA = 0x2000205, PUT_HOSTBIND = 0x2000206, LOGOUT = 0x2000207, DELETE_SERVICE = 0x2000209,
            HEART_BEAT = 0x200020A, UPDATE_PASSWD_JSON = 0x200020B, SMS_SEND = 0x200020C, SMS_VALIDATION = 0x200020D,
            SUB_AUTH = 0x200020E, ACCOUNT_UNLOCK = 0x200021A, QRCODE_GET = 0x2000220, QRCODE_CHECK = 0x2000221,
            APPSTORE_LIST = 0x2000230, TUNNEL_OPEN = 0x2000240;
    /** Result codes; the texts of the error codes are in the data file's custom_lang. */
    public static final int OK = 0, NO_SERVER = 0x2000401, NO_SESSION = 0x2000404, WRONG_PASSWORD = 0x2000410,
            WRONG_CODE = 0x2000411, CERT_REFUSED = 0x2000412, POLICY_REFUSED = 0x2000413, SAME_PASSWORD = 0x2000414,
            TOKEN_REFUSED = 0x2000416, BIND_REFUSED = 0x2000417, UNLOCK_REFUSED = 0x2000418, WAITING = 0x2000419,
            PASSWORD_INIT = 0x200041A, LOCKED = 0x200041F, PASSWORD_EXPIRING = 0x2000429, UNKNOWN_MESSAGE = 0x20004FF;

    static class Reply {
        final int result;
        final JSONObject json;

        Reply(int result, JSONObject json) {
            this.result = result;
            this.json = json;
        }
    }

    private final GatewayStandIn gw;
    private final Sessions sessions;
    private final X509Certificate userCa;
    /** QR codes handed out: uid -> the user who authorized it in the SecID app (or null). */
    private final Map<String, String> qrCodes = new ConcurrentHashMap<>();

    Messages(GatewayStandIn gw, X509Certificate userCa) {
        this.gw = gw;
        this.sessions = gw.sessions;
        this.userCa = userCa;
    }

    static Reply reply(int result) {
        return new Reply(result, null);
    }

    Reply handle(int tag, JSONObject req, X509Certificate peer, Socket socket) throws Exception {
        switch (tag) {
            case GET_PORTAL: return portal();
            case LOGIN: return login(req, peer);
            case LOGIN_CHOICE: return choice(req);
            case SUB_AUTH: return subAuth(req);
            case SMS_SEND: return smsSend(req);
            case SMS_VALIDATION: return smsValidation(req);
            case GET_USERDATA: return userData(req);
            case PUT_HOSTBIND: return hostBind(req);
            case LOGOUT: return logout(req);
            case DELETE_SERVICE: return reply(sessions.get(req.optString("ticket")) == null ? NO_SESSION : OK);
            case HEART_BEAT: return reply(live(req.optString("ticket")) == null ? NO_SESSION : OK);
            case UPDATE_PASSWD_JSON: return updatePassword(req);
            case ACCOUNT_UNLOCK: return unlock(req);
            case QRCODE_GET: return qrGet(req);
            case QRCODE_CHECK: return qrCheck(req);
            case APPSTORE_LIST: return appList(req);
            case TUNNEL_OPEN: return tunnel(req, socket);
            default: return reply(UNKNOWN_MESSAGE);
        }
    }

    private Sessions.Session live(String ticket) throws Exception {
        Sessions.Session s = sessions.get(ticket);
        return s != null && s.live ? s : null;
    }

    private Reply portal() throws Exception {
        if (gw.data.optInt("portal_error") != 0) return reply(gw.data.optInt("portal_error"));
        JSONObject o = new JSONObject();
        JSONArray list = new JSONArray();
        JSONArray servers = GatewayStandIn.arr(gw.data, "auth_servers");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject s = servers.optJSONObject(i);
            if (s.optBoolean("sub_only")) continue;
            list.put(new JSONObject().put("AuthID", s.getInt("id")).put("AuthName", s.getString("name"))
                    .put("SubAuthID", s.getInt("id")).put("SubAuthName", s.getString("name"))
                    .put("SubAuthType", s.getInt("type")).put("QrFlag", s.optInt("qr_flag"))
                    .put("IamFlag", s.optInt("iam_flag")));
        }
        o.put("AuthList", list);
        o.put("user_reg", 0).put("show_authen", 1);
        o.put("PasswdPolicy", gw.data.getJSONObject("passwd_policy").toString());
        o.put("gateway_version", gw.data.optString("gateway_version", "stand-in"));
        o.put("cert_flag", gw.data.optInt("cert_flag", 0));
        o.put("fingerprint_support", gw.data.optBoolean("fingerprint_support", true));
        return new Reply(OK, o);
    }

    /** Checks the credentials of a LOGIN for its server's type; null when they are refused. */
    private JSONObject authenticate(JSONObject server, JSONObject req, X509Certificate peer, int[] error) throws Exception {
        int id = server.getInt("id");
        String name = req.optString("UserName");
        String password = req.optString("Password");
        String token = req.optString("extra_access_token");
        if (req.optInt("NeedQr") == 1 || server.getInt("type") == 18) { // uid and token of a confirmed QR code
            error[0] = WRONG_CODE;
            String authorizedBy = qrCodes.get(name);
            JSONObject u = authorizedBy == null ? null : sessions.user(id, authorizedBy);
            if (u != null && qrToken(name).equals(password)) {
                qrCodes.remove(name);
                return u;
            }
            return null;
        }
        switch (server.getInt("type")) {
            case 5: {
                error[0] = CERT_REFUSED;
                if (peer == null) return null;
                try {
                    peer.verify(userCa.getPublicKey());
                    peer.checkValidity();
                } catch (Exception e) {
                    return null;
                }
                String subject = peer.getSubjectX500Principal().getName();
                for (JSONObject u : sessions.users(id)) {
                    if (subject.equals(u.optString("cert_subject"))) return u;
                }
                return null;
            }
            case 12:
                error[0] = WRONG_CODE;
                for (JSONObject u : sessions.users(id)) {
                    if (totp(u.optString("otp_secret")).equals(password)) return u;
                }
                return null;
            case 26:
                error[0] = TOKEN_REFUSED;
                for (JSONObject u : sessions.users(id)) {
                    JSONArray tokens = GatewayStandIn.arr(u, "wecom_tokens");
                    for (int i = 0; i < tokens.length(); i++) {
                        if (tokens.getString(i).equals(name)) return u;
                    }
                }
                return null;
            default: {
                error[0] = WRONG_PASSWORD;
                JSONObject u = sessions.user(id, name);
                for (JSONObject other : sessions.users(id)) {
                    if (u == null && !token.isEmpty() && token.equals(other.optString("access_token", null))) u = other;
                }
                if (u == null) return null;
                if (u.optBoolean("locked")) {
                    error[0] = LOCKED;
                    return null;
                }
                if (!token.isEmpty()) return token.equals(u.optString("access_token", null)) ? u : null;
                if (server.getInt("type") == 16) {
                    error[0] = WRONG_CODE;
                    return totp(u.optString("otp_secret")).equals(password) ? u : null;
                }
                return password.equals(u.optString("password")) ? u : null;
            }
        }
    }

    private Reply login(JSONObject req, X509Certificate peer) throws Exception {
        JSONObject server = sessions.server(req.optInt("AuthID"));
        if (server == null) return reply(NO_SERVER);
        int[] error = {WRONG_PASSWORD};
        JSONObject user = authenticate(server, req, peer, error);
        if (user == null) return reply(error[0]);
        String mustChange = user.optString("must_change", "");
        if (!mustChange.isEmpty()) return reply(Integer.decode(mustChange));
        Sessions.Session s = sessions.open(user, server);
        boolean repeat = sessions.hasLiveSession(user.getString("name"));
        s.pendingChoice = repeat;
        int subId = user.optInt("second_factor", 0);
        s.pendingSecondFactor = subId != 0;
        s.pendingApproval = user.optBoolean("approval");
        s.live = !s.pendingChoice && !s.pendingSecondFactor && !s.pendingApproval;
        JSONObject o = sessionBody(s);
        o.put("RepeatFlag", repeat ? 1 : 0);
        o.put("SMSAuzFlag", s.pendingApproval ? 1 : 0);
        o.put("AuthNextFlag", subId != 0 ? 1 : 0);
        if (subId != 0) {
            JSONObject sub = sessions.server(subId);
            o.put("AuthID", sub.getInt("id")).put("SubAuthID", sub.getInt("id")).put("SubAuthType", sub.getInt("type"))
                    .put("SubAuthName", sub.getString("name")).put("SubUserName", user.getString("name"))
                    .put("AuthTransFlag", 0).put("TransUserName", "").put("TransPassword", "")
                    .put("SMSPhone", sub.getInt("type") == 14 ? user.optString("mail") : user.optString("phone"))
                    .put("SMSSend", sub.optInt("auto_send")).put("SMSAuthFlag", sub.optInt("auto_send"));
        }
        int result = user.optBoolean("init_password") ? PASSWORD_INIT : user.optBoolean("expiring") ? PASSWORD_EXPIRING : OK;
        if (result == PASSWORD_INIT) s.live = false; // only good for setting the password
        return new Reply(result, o);
    }

    private JSONObject sessionBody(Sessions.Session s) throws Exception {
        JSONObject u = s.user;
        return new JSONObject().put("Ticket", s.ticket)
                .put("AuthTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("ClientIP", "127.0.0.1").put("ThisUserName", u.getString("name")).put("UserName", u.getString("name"))
                .put("EnableChangePwd", 1).put("ThisUserID", u.optInt("id")).put("UserID", u.optInt("id"))
                .put("UserLang", 0).put("UserTimeout", gw.data.optInt("session_timeout", 600)).put("eid", u.optInt("id"));
    }

    private Reply choice(JSONObject req) throws Exception {
        Sessions.Session s = sessions.get(req.optString("Ticket"));
        if (s == null) return reply(NO_SESSION);
        if (req.optInt("choice") == 1) {
            for (Sessions.Session old : sessions.liveSessionsOf(s.user)) sessions.end(old);
            s.pendingChoice = false;
            s.live = !s.pendingSecondFactor && !s.pendingApproval;
        }
        return reply(OK);
    }

    private Reply smsSend(JSONObject req) throws Exception {
        Sessions.Session s = sessions.get(req.optString("ticket"));
        if (s == null) return reply(NO_SESSION);
        int type = req.optInt("type");
        if (type == 2) return reply(OK); // the administrator is asked for approval
        String to = req.optString("phone");
        String expected = type == 257 ? s.user.optString("mail") : s.user.optString("phone");
        if (!to.isEmpty() && !to.equals(expected)) return reply(WRONG_CODE);
        sessions.newCode(s);
        return reply(OK);
    }

    private Reply smsValidation(JSONObject req) throws Exception {
        Sessions.Session s = sessions.get(req.optString("ticket"));
        if (s == null) return reply(NO_SESSION);
        if (req.optInt("send_type") == 2) { // approval poll
            if (s.pendingApproval) return reply(WAITING);
            s.live = !s.pendingChoice && !s.pendingSecondFactor;
            return reply(OK);
        }
        return reply(req.optString("rand_pass").equals(s.code) ? OK : WRONG_CODE);
    }

    private Reply subAuth(JSONObject req) throws Exception {
        Sessions.Session s = sessions.get(req.optString("Ticket"));
        if (s == null || !s.pendingSecondFactor) return reply(NO_SESSION);
        JSONObject sub = sessions.server(s.user.optInt("second_factor"));
        String code = req.optString("Password");
        boolean ok = sub.getInt("type") == 12 || sub.getInt("type") == 16
                ? totp(s.user.optString("otp_secret")).equals(code)
                : s.code != null && s.code.equals(code);
        if (!ok) return reply(WRONG_CODE);
        s.code = null;
        s.pendingSecondFactor = false;
        s.live = !s.pendingChoice && !s.pendingApproval;
        JSONObject o = sessionBody(s).put("AuthNextFlag", 0).put("RepeatFlag", 0).put("SMSAuzFlag", s.pendingApproval ? 1 : 0);
        return new Reply(OK, o);
    }

    private Reply userData(JSONObject req) throws Exception {
        Sessions.Session s = live(req.optString("ticket"));
        if (s == null) return reply(NO_SESSION);
        JSONObject u = s.user;
        if (u.optInt("userdata_error") != 0) return reply(u.optInt("userdata_error"));
        if (u.optBoolean("need_bind") && !u.has("bound_devices")) return new Reply(OK, new JSONObject().put("need_bind", 1));
        JSONObject o = new JSONObject().put("need_bind", 0).put("machineid", "standin-" + u.optInt("id"))
                .put("authserid", s.server.getInt("id")).put("compress", 0).put("devtime", 0)
                .put("domain", "standin.local").put("expires", gw.data.optInt("session_timeout", 600))
                .put("userid", u.optInt("id")).put("username", u.getString("name")).put("userpass", "")
                .put("wol_list", "").put("iphost_list", GatewayStandIn.arr(gw.data, "iphost_list"))
                .put("servicelist", GatewayStandIn.arr(gw.data, "services"))
                .put("ha_line", new JSONArray().put(new JSONObject().put("ip", "127.0.0.1").put("port", 443).put("load", 0)));
        JSONObject policy = u.optJSONObject("policy") != null ? u.getJSONObject("policy") : gw.data.optJSONObject("user_policy");
        if (policy != null) {
            for (java.util.Iterator<String> k = policy.keys(); k.hasNext(); ) {
                String key = k.next();
                o.put(key, policy.get(key));
            }
        }
        String accessToken = u.optString("access_token", "");
        if (accessToken.isEmpty()) {
            accessToken = "fp-" + s.ticket.substring(0, 16);
            u.put("access_token", accessToken);
        }
        o.put("extra_access_token", accessToken);
        return new Reply(OK, o);
    }

    private Reply hostBind(JSONObject req) throws Exception {
        Sessions.Session s = live(req.optString("ticket"));
        if (s == null) return reply(NO_SESSION);
        if (s.user.optBoolean("bind_refused")) return reply(BIND_REFUSED);
        s.user.put("bound_devices", req.optJSONArray("hb_list") == null ? new JSONArray() : req.getJSONArray("hb_list"));
        return reply(OK);
    }

    private Reply logout(JSONObject req) throws Exception {
        Sessions.Session s = sessions.get(req.optString("ticket"));
        if (s == null) return reply(NO_SESSION);
        sessions.end(s);
        return reply(OK);
    }

    private Reply updatePassword(JSONObject req) throws Exception {
        Sessions.Session s = sessions.get(req.optString("ticket"));
        JSONObject user = s != null ? s.user : sessions.user(req.optInt("authserid"), req.optString("username"));
        // a user whose initial password must be replaced has just logged in with it: no old one is asked
        boolean init = s != null && user.optBoolean("init_password") && req.optString("old_pass").isEmpty();
        if (user == null || !init && !req.optString("old_pass").equals(user.optString("password"))) return reply(WRONG_PASSWORD);
        String np = req.optString("new_pass");
        JSONObject p = gw.data.getJSONObject("passwd_policy");
        if (p.optInt("same_pass") == 0 && np.equals(user.optString("password"))) return reply(SAME_PASSWORD);
        if (np.length() < p.optInt("pass_min") || np.length() > p.optInt("pass_max", 64)
                || count(np, "[0-9]") < (p.optInt("number") == 1 ? p.optInt("number_size") : 0)
                || count(np, "[A-Z]") < (p.optInt("up_letter") == 1 ? p.optInt("up_size") : 0)
                || count(np, "[a-z]") < (p.optInt("low_letter") == 1 ? p.optInt("low_size") : 0)
                || count(np, "[^A-Za-z0-9]") < (p.optInt("spe_letter") == 1 ? p.optInt("spe_size") : 0)) {
            return reply(POLICY_REFUSED);
        }
        user.put("password", np);
        if (init) sessions.end(s);
        user.remove("must_change");
        user.remove("init_password");
        user.remove("expiring");
        return reply(OK);
    }

    private static int count(String s, String charClass) {
        return s.length() - s.replaceAll(charClass, "").length();
    }

    private Reply unlock(JSONObject req) throws Exception {
        JSONObject user = sessions.userByName(req.optString("user"));
        if (user == null || !user.optBoolean("locked") || !req.optString("code").equals(user.optString("unlock_code"))) {
            return reply(UNLOCK_REFUSED);
        }
        user.put("locked", false);
        return reply(OK);
    }

    private Reply qrGet(JSONObject req) throws Exception {
        JSONObject server = sessions.server(req.optInt("AuthID"));
        if (server == null) return reply(NO_SERVER);
        String uid = "qr-" + Long.toHexString(System.nanoTime());
        qrCodes.put(uid, "");
        return new Reply(OK, new JSONObject().put("uid", uid)
                .put("qrcode_data", "https://127.0.0.1:" + gw.getPort() + "/qr/authorize?uid=" + uid));
    }

    /** The SecID app stand-in authorizes a QR code for its user: see Pages (/qr/authorize). */
    void authorizeQr(String uid, String user) {
        if (qrCodes.containsKey(uid)) qrCodes.put(uid, user);
    }

    private Reply qrCheck(JSONObject req) throws Exception {
        String uid = req.optString("uid");
        String by = qrCodes.get(uid);
        if (by == null) return new Reply(OK, new JSONObject().put("uid", uid).put("status", 408));
        if (by.isEmpty()) return new Reply(OK, new JSONObject().put("uid", uid).put("status", 405));
        return new Reply(OK, new JSONObject().put("uid", uid).put("status", 200).put("token", qrToken(uid)));
    }

    private String qrToken(String uid) {
        return Integer.toHexString((uid + gw.getPort()).hashCode());
    }

    private Reply appList(JSONObject req) throws Exception {
        if (live(req.optString("ticket")) == null) return reply(NO_SESSION);
        return new Reply(OK, new JSONObject().put("apps", GatewayStandIn.arr(gw.data, "apps")));
    }

    private Reply tunnel(JSONObject req, Socket socket) throws Exception {
        Sessions.Session s = live(req.optString("ticket"));
        if (s == null) return reply(NO_SESSION);
        byte[] ok = GatewayStandIn.frame(TUNNEL_OPEN, OK, null);
        socket.setSoTimeout(0);
        socket.getOutputStream().write(ok);
        socket.getOutputStream().flush();
        sessions.addTunnel(s, socket);
        if (!s.live) sessions.end(s);
        return null;
    }

    /** The one-time code of a secret now (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits). */
    public static String totp(String secret) {
        if (secret == null || secret.isEmpty()) return "-";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
