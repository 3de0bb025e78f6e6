/* Replacement for the outside SDK com.secure.comm (not available): the carrier of an IMSI. */
package com.secure.comm.entry;

public class SPNetworkInfo {
    /** 2 China Mobile, 4 China Unicom, 8 China Telecom, 0 unknown (by the IMSI's MCC+MNC). */
    public static int parseCarrier(String imsi) {
        if (imsi == null || imsi.length() < 5 || !imsi.startsWith("460")) return 0;
        switch (imsi.substring(3, 5)) {
            case "00": case "02": case "04": case "07": case "08": return 2;
            case "01": case "06": case "09": return 4;
            case "03": case "05": case "11": return 8;
            default: return 0;
        }
    }
}
