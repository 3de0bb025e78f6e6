/* Replacement for the outside SDK com.secure.sportal (not available): plain data. */
package com.secure.sportal.entry;

public class SPAuthQRCodeInfo {
    public String uid;
    public String token;
    public String qrcode_data;
    /** 200 authorized, 405 waiting, other expired. */
    public int status;
}
