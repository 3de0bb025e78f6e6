/* Replacement for the outside SDK com.secure.sportal (not available): an SDK reply. */
package com.secure.sportal.gateway.msg;

public class GatewayRsp {
    public int errcode = -1;
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
