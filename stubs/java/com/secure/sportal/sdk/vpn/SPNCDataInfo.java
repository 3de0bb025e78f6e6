/* Replacement for the outside SDK com.secure.sportal (not available): what the tunnel is started with. */
package com.secure.sportal.sdk.vpn;

import com.secure.sportal.entry.SPServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class SPNCDataInfo {
    public byte[] ticket;
    public String username;
    public String vpn_host;
    public int vpn_port;
    public String smxEncryptAlgorithm;
    public int errorTimes;
    public boolean toastMsg;
    public List<SPServiceInfo> svcList = new ArrayList<>();
    public List<String> bypassIPs = new ArrayList<>();
    public boolean inetBlockingEnable;
    public List<String> inetBlockingBlackList = new ArrayList<>();
}
