/* Replacement for the outside SDK com.secure.sportal (not available): the gateway's app list.
 * APPSTORE_LIST 0x2000230 {ticket} -> {apps:[{pkgname, title, version, comment, iconfile,
 * appfile, pubtime, mtime, filesize, downloads, launchers:[{label, clsname}]}]}. */
package com.secure.sportal.gateway;

import com.secure.sportal.entry.SPAppInfo;
import com.secure.sportal.gateway.msg.GatewayRsp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GatewayAgentAppstore {
    public static final int APPSTORE_LIST = 0x2000230;

    public static GatewayRsp queryAppList(String ip, int port, String unused, String ticket, String unused2) throws Exception {
        // In this stub the two unused string arguments are ignored, and only the ticket is sent.
        GatewayLink.Reply r = GatewayLink.exchange(ip, port, APPSTORE_LIST, new JSONObject().put("ticket", ticket));
        GatewayRsp rsp = new GatewayRsp();
        rsp.errcode = r.result;
        List<SPAppInfo> apps = new ArrayList<>();
        JSONArray arr = r.json.optJSONArray("apps");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            SPAppInfo a = new SPAppInfo();
            a.pkgname = o.optString("pkgname");
            a.title = o.optString("title");
            a.version = o.optString("version");
            a.comment = o.optString("comment");
            a.iconfile = o.optString("iconfile");
            a.appfile = o.optString("appfile");
            a.pubtime = o.optString("pubtime");
            a.mtime = o.optLong("mtime");
            a.filesize = o.optLong("filesize");
            a.downloads = o.optInt("downloads");
            JSONArray ls = o.optJSONArray("launchers");
            for (int j = 0; ls != null && j < ls.length(); j++) {
                SPAppInfo.Launcher l = new SPAppInfo.Launcher();
                l.label = ls.getJSONObject(j).optString("label");
                l.clsname = ls.getJSONObject(j).optString("clsname");
                a.launchers.add(l);
            }
            apps.add(a);
        }
        rsp.setData(apps);
        return rsp;
    }
}
