/* Replacement for the outside library com.esg.common (not available from any registry). */
package com.esg.common.utils;

import java.net.Inet6Address;
import java.net.InetAddress;

public class NetUtil {
    public static boolean isValidIPv6(String addr) {
        if (addr == null || !addr.contains(":")) return false;
        String a = addr.startsWith("[") && addr.endsWith("]") ? addr.substring(1, addr.length() - 1) : addr;
        if (!a.matches("[0-9a-fA-F:.%]+")) return false;
        try {
            return InetAddress.getByName(a) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }

    /** The bracketed form an IPv6 address takes in a URL. */
    public static String toIPv6format(String addr) {
        return addr.startsWith("[") ? addr : "[" + addr + "]";
    }
}
