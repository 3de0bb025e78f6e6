/* Replacement for the outside SDK com.secure.sportal (not available): QR-code login requests.
 * QRCODE_GET 0x2000220 {AuthID} -> {uid, qrcode_data}; QRCODE_CHECK 0x2000221 {AuthID, uid}
 * -> {status, uid, token}. */
package com.secure.sportal.gateway;

import com.secure.PLog;
import com.secure.sportal.entry.SPAuthQRCodeInfo;
import com.secure.sportal.entry.SPMsgRsp;

import org.json.JSONObject;

public class GatewayBrokerSAC {
    public static final int QRCODE_GET = 0x2000220;
    public static final int QRCODE_CHECK = 0x2000221;

    /** null on a network error. */
    public static SPMsgRsp<SPAuthQRCodeInfo> qrcodeGet(String ip, int port, int authId, String unused) {
        // In this stub the last argument is ignored.
        try {
            GatewayLink.Reply r = GatewayLink.exchange(ip, port, QRCODE_GET, new JSONObject().put("AuthID", authId));
            return toRsp(r, null);
        } catch (Exception e) {
            PLog.e("qrcodeGet: " + e);
            return null;
        }
    }

    public static SPMsgRsp<SPAuthQRCodeInfo> qrcodeCheck(String ip, int port, int authId, SPAuthQRCodeInfo info) {
        try {
            GatewayLink.Reply r = GatewayLink.exchange(ip, port, QRCODE_CHECK,
                    new JSONObject().put("AuthID", authId).put("uid", info.uid));
            return toRsp(r, info);
        } catch (Exception e) {
            PLog.e("qrcodeCheck: " + e);
            return null;
        }
    }

    static SPMsgRsp<SPAuthQRCodeInfo> toRsp(GatewayLink.Reply r, SPAuthQRCodeInfo old) {
        if (r.result != 0) return new SPMsgRsp<>(r.result, r.json.optString("errorMsg"), null);
        SPAuthQRCodeInfo info = new SPAuthQRCodeInfo();
        info.uid = r.json.optString("uid", old == null ? "" : old.uid);
        info.qrcode_data = r.json.optString("qrcode_data", old == null ? "" : old.qrcode_data);
        info.token = r.json.optString("token");
        info.status = r.json.optInt("status");
        return new SPMsgRsp<>(0, "", info);
    }
}
