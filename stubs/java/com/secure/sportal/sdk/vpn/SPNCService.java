/* Stand-in for the outside SDK's VPN tunnel service (com.secure.sportal, not available): a
 * VpnService in the manifest holding the tunnel state; no packets are routed. */
package com.secure.sportal.sdk.vpn;

import android.net.VpnService;

public class SPNCService extends VpnService {
    static volatile int tunState = 3;

    /** 1 connecting, 2 connected, 3 down. */
    public static int getTunState() {
        return tunState;
    }
}
