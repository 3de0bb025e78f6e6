/* Stand-in for the outside SDK's tunnel control (com.secure.sportal, not available). startNC
 * opens a tunnel session with the gateway (TUNNEL_OPEN 0x2000240 {ticket}); once the gateway
 * accepts, state 2 is broadcast; when the gateway ends the session (closes the connection) or
 * stopNC is called, state 3. */
package com.secure.sportal.sdk.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.secure.PLog;
import com.secure.sportal.gateway.GatewayLink;
import com.secure.sportal.sdk.SPVPNClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class SPNCServiceManagement {
    public static final int TUNNEL_OPEN = 0x2000240;
    private static Socket tunnel;

    public static synchronized void startNC(Context context, final SPNCDataInfo info) {
        stopSocket();
        final Context app = context.getApplicationContext();
        SPNCService.tunState = 1;
        new Thread(() -> run(app, info)).start();
    }

    static void run(Context app, SPNCDataInfo info) {
        Handler ui = new Handler(Looper.getMainLooper());
        Socket s = null;
        int err = -1;
        try {
            s = GatewayLink.createSocket(info.vpn_host, info.vpn_port);
            synchronized (SPNCServiceManagement.class) {
                tunnel = s;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : info.ticket) hex.append(String.format("%02x", b));
            byte[] json = ("{\"ticket\":\"" + hex + "\"}").getBytes(StandardCharsets.UTF_8);
            int padded = (json.length + 3) / 4 * 4;
            s.getOutputStream().write(ByteBuffer.allocate(12 + padded).putInt(TUNNEL_OPEN).putInt(4 + padded)
                    .putInt(json.length).put(json).array());
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readInt();
            in.readInt();
            err = in.readInt();
            if (err == 0) {
                SPNCService.tunState = 2;
                ui.post(() -> SPVPNClient.sendTunnelState(app, 2, 0));
                while (in.read() >= 0) {
                    // the tunnel lives until the gateway or stopNC closes it
                }
            }
        } catch (IOException e) {
            PLog.i("tunnel closed: " + e);
        } finally {
            synchronized (SPNCServiceManagement.class) {
                boolean current = tunnel == s;
                if (current) tunnel = null;
                if (current || s == null) {
                    SPNCService.tunState = 3;
                    final int code = err;
                    ui.post(() -> SPVPNClient.sendTunnelState(app, 3, code));
                }
            }
        }
    }

    public static synchronized void stopNC(Context context) {
        stopSocket();
    }

    static synchronized void stopSocket() {
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
