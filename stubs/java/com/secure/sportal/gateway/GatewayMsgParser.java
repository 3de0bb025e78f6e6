/* Replacement for the outside SDK com.secure.sportal (not available): the service address and
 * port strings of the user data. Addresses: "10.1.0.5", "10.1.0.0/16" or "10.1.0.5-10.1.0.9",
 * comma-separated; ports: "80,443,8000-8080". */
package com.secure.sportal.gateway;

import com.secure.comm.net.SPPortRange;

import java.util.ArrayList;
import java.util.List;

public class GatewayMsgParser {
    public static class ServiceIP {
        public String hostname;
        public List<String> ranges = new ArrayList<>();
    }

    /** hostname is the service's server name, or its first address when it has none. */
    public static ServiceIP parseServiceIP(int accessType, String serverName, String ipList) {
        // In this stub the access type is ignored.
        ServiceIP r = new ServiceIP();
        if (ipList != null) {
            for (String part : ipList.split(",")) {
                if (!part.trim().isEmpty()) r.ranges.add(part.trim());
            }
        }
        if (serverName != null && !serverName.trim().isEmpty()) {
            r.hostname = serverName.trim();
        } else if (!r.ranges.isEmpty()) {
            r.hostname = r.ranges.get(0).split("[/-]")[0];
        } else {
            r.hostname = "";
        }
        return r;
    }

    public static List<SPPortRange> parseServicePort(String ports) {
        List<SPPortRange> list = new ArrayList<>();
        if (ports == null) return list;
        for (String part : ports.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) continue;
            try {
                int dash = p.indexOf('-');
                int from = Integer.parseInt((dash < 0 ? p : p.substring(0, dash)).trim());
                int to = dash < 0 ? from : Integer.parseInt(p.substring(dash + 1).trim());
                list.add(new SPPortRange(Math.min(from, to), Math.max(from, to)));
            } catch (NumberFormatException ignored) {
                // not a port: skipped
            }
        }
        return list;
    }

    public static String portListToString(List<SPPortRange> list) {
        StringBuilder b = new StringBuilder();
        for (SPPortRange r : list) {
            if (b.length() > 0) b.append(',');
            b.append(r);
        }
        return b.toString();
    }
}
