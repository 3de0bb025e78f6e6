/* Replacement for the outside SDK com.secure.sportal (not available): plain data. */
package com.secure.sportal.entry;

public class SPServiceInfo {
    public int id;
    public int type;
    public int access;
    public int flag;
    public int access_agent;
    public int groupid;
    public String hostname;
    public String orig_servername;
    public String orig_serverip;
    public String orig_typeport;
}
