/* Replacement for the outside SDK com.secure.comm (not available). */
package com.secure.comm.utils;

import java.net.InetAddress;

public class SPIPUtil {
    /** The address of a host name (the name itself when it can't be resolved). */
    public static String nameToIP(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }
}
