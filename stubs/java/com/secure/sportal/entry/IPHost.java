/* Replacement for the outside SDK com.secure.sportal (not available): plain data. */
package com.secure.sportal.entry;

public class IPHost {
    public String ip;
    public String host;
}
