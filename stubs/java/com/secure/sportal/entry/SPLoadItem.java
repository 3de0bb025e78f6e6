/* Replacement for the outside SDK com.secure.sportal (not available): plain data. */
package com.secure.sportal.entry;

public class SPLoadItem {
    public String host;
    public int port;
    public int load;
}
