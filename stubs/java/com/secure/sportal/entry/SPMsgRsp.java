/* Replacement for the outside SDK com.secure.sportal (not available): plain data. */
package com.secure.sportal.entry;

public class SPMsgRsp<T> {
    public int errcode;
    public String errmsg = "";
    private T data;

    public SPMsgRsp(int errcode, String errmsg, T data) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.data = data;
    }

    public T data() {
        return data;
    }
}
