/*
 * Gateway stand-in (see GatewayStandIn): its users and sessions. Users come from the data file
 * and keep what changes at run time (password, lock, bound devices); sessions are keyed by
 * their 64-hex ticket.
 */
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sessions {
    /** A session: logged in (live), or waiting for a second factor / approval / repeat choice. */
    public static class Session {
        public final String ticket;
        public final JSONObject user;
        public final JSONObject server;
        public volatile boolean live;
        public volatile boolean pendingSecondFactor;
        public volatile boolean pendingApproval;
        public volatile boolean pendingChoice;
        public volatile String code;
        public volatile long lastSeen = System.currentTimeMillis();
        final List<Socket> tunnels = new ArrayList<>();

        Session(String ticket, JSONObject user, JSONObject server) {
            this.ticket = ticket;
            this.user = user;
            this.server = server;
        }
    }

    private final JSONObject data;
    private final Map<String, Session> byTicket = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Sessions(JSONObject data) {
        this.data = data;
    }

    public JSONObject server(int id) {
        JSONArray a = GatewayStandIn.arr(data, "auth_servers");
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optInt("id") == id) return a.optJSONObject(i);
        }
        return null;
    }

    public List<JSONObject> users(int serverId) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = GatewayStandIn.arr(data, "users");
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optInt("server") == serverId) list.add(a.optJSONObject(i));
        }
        return list;
    }

    public JSONObject user(int serverId, String name) {
        for (JSONObject u : users(serverId)) {
            if (u.optString("name").equals(name)) return u;
        }
        return null;
    }

    public JSONObject userByName(String name) {
        JSONArray a = GatewayStandIn.arr(data, "users");
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString("name").equals(name)) return a.optJSONObject(i);
        }
        return null;
    }

    Session open(JSONObject user, JSONObject server) {
        byte[] b = new byte[32];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        Session s = new Session(hex.toString(), user, server);
        byTicket.put(s.ticket, s);
        return s;
    }

    /** The session of a ticket, if it has not timed out. */
    public Session get(String ticket) {
        Session s = ticket == null ? null : byTicket.get(ticket);
        if (s == null) return null;
        long timeoutMs = data.optLong("session_timeout", 600) * 1000;
        if (System.currentTimeMillis() - s.lastSeen > timeoutMs) {
            end(s);
            return null;
        }
        s.lastSeen = System.currentTimeMillis();
        return s;
    }

    public List<Session> liveSessionsOf(JSONObject user) {
        List<Session> list = new ArrayList<>();
        for (Session s : byTicket.values()) {
            if (s.user == user && s.live) list.add(s);
        }
        return list;
    }

    public void end(Session s) {
        byTicket.remove(s.ticket);
        s.live = false;
        synchronized (s.tunnels) {
            for (Socket t : s.tunnels) {
                try {
                    t.close();
                } catch (IOException ignored) {
                    // closed
                }
            }
            s.tunnels.clear();
        }
    }

    /** Ends every session of a user (as an administrator's kick-out would). */
    public void endUser(String name) {
        for (Session s : new ArrayList<>(byTicket.values())) {
            if (s.user.optString("name").equals(name)) end(s);
        }
    }

    /** Approves the pending logins of a user (the administrator's approval). */
    public void approve(String name) {
        for (Session s : byTicket.values()) {
            if (s.user.optString("name").equals(name) && s.pendingApproval) s.pendingApproval = false;
        }
    }

    public String newCode(Session s) {
        String code = String.format("%06d", random.nextInt(1000000));
        s.code = code;
        lastCodes.put(s.user.optString("name"), code);
        return code;
    }

    /** The last one-time code sent to a user by SMS or mail. */
    public String lastCode(String name) {
        return lastCodes.get(name);
    }

    public boolean hasLiveSession(String name) {
        for (Session s : byTicket.values()) {
            if (s.user.optString("name").equals(name) && s.live) return true;
        }
        return false;
    }

    public boolean hasPendingSession(String name) {
        for (Session s : byTicket.values()) {
            if (s.user.optString("name").equals(name) && !s.live) return true;
        }
        return false;
    }

    void addTunnel(Session s, Socket socket) {
        synchronized (s.tunnels) {
            s.tunnels.add(socket);
        }
    }

    void closeTunnels() {
        for (Session s : new ArrayList<>(byTicket.values())) end(s);
    }
}
