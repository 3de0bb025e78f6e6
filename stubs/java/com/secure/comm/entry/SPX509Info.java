/* Replacement for the outside SDK com.secure.comm (not available): certificate facts. */
package com.secure.comm.entry;

public class SPX509Info {
    public long notBefore;
    public long notAfter;
    public String subject = "";
    public String issuer = "";
}
