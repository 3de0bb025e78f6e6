/* Replacement for the outside SDK com.secure.sportal (not available): the tunnel state
 * broadcast (local), and the in-app browser's route through the tunnel. */
package com.secure.sportal.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

public class SPVPNClient {
    public static final String ACTION_TUNNEL_STATE = "com.secure.sportal.sdk.vpn.MSG_TUNNEL_STATE";
    public static final String EXTRA_STATE = "com.secure.sportal.sdk.vpn.MSG_EXTRA_STATE";
    public static final String EXTRA_ERRCODE = "com.secure.sportal.sdk.vpn.MSG_EXTRA_ERRCODE";

    public static void registVPNTunnelStateReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_TUNNEL_STATE));
    }

    public static void unregistBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendTunnelState(Context context, int state, int errcode) {
        Intent i = new Intent(ACTION_TUNNEL_STATE).putExtra(EXTRA_STATE, state).putExtra(EXTRA_ERRCODE, errcode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /** No packets are routed by this stand-in: the WebView keeps its own network. */
    public static void setWebViewProxy(WebView view) {
    }

    public static boolean isNetHooking() {
        return false;
    }
}
