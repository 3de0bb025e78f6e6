/* Replacement for the outside SDK com.secure.sportal (not available): SDK requests to the
 * gateway. "sac_heartbeat" is the framed HEART_BEAT message (0x200020A, {ticket}). */
package com.secure.sportal.gateway;

import com.secure.PLog;
import com.secure.sportal.gateway.msg.GatewayReq;
import com.secure.sportal.gateway.msg.GatewayRsp;

import org.json.JSONObject;

public class GatewayBroker {
    public static final int HEART_BEAT = 0x200020A;

    /** Never null; errcode -1 when the gateway can't be reached. */
    public static GatewayRsp request(GatewayReq req, String ip, int port, String host) {
        GatewayRsp rsp = new GatewayRsp();
        try {
            if (!"sac_heartbeat".equals(req.cmd)) throw new IllegalArgumentException("unknown request " + req.cmd);
            JSONObject body = new JSONObject().put("ticket", req.ticket_str == null ? "" : req.ticket_str);
            GatewayLink.Reply reply = GatewayLink.exchange(ip, port, HEART_BEAT, body);
            rsp.errcode = reply.result;
            rsp.setData(reply.json);
        } catch (Exception e) {
            PLog.e("GatewayBroker " + req.cmd + ": " + e);
            rsp.errcode = -1;
        }
        return rsp;
    }
}
