/* Replacement for the outside SDK com.secure.sportal (not available): keeps the gateway's
 * forced name-to-address list for the tunnel's name lookups. */
package com.secure.sportal.service;

import android.content.Context;

import com.secure.sportal.entry.IPHost;

import java.util.ArrayList;
import java.util.List;

public class IPHostCacheDoer {
    private static final List<IPHost> hosts = new ArrayList<>();

    public static synchronized void startService(Context context, List<IPHost> list) {
        hosts.clear();
        if (list != null) hosts.addAll(list);
    }

    public static synchronized void stopService(Context context) {
        hosts.clear();
    }

    public static synchronized List<IPHost> getHosts() {
        return new ArrayList<>(hosts);
    }
}
