/* Replacement for the outside SDK com.secure.sportal (not available): an SDK request. */
package com.secure.sportal.gateway.msg;

public class GatewayReq {
    public final String cmd;
    public String ticket_str;

    public GatewayReq(String cmd) {
        this.cmd = cmd;
    }
}
