/* Replacement for the outside SDK com.secure.sportal (not available): a web service's
 * single-sign-on entry of the user data's sso_list. */
package com.secure.sportal.entry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SPServiceSSOInfo {
    public int svcid;
    public int type;
    public String data;

    /** Never null. */
    public static List<SPServiceSSOInfo> parseList(JSONArray array) {
        List<SPServiceSSOInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            SPServiceSSOInfo info = new SPServiceSSOInfo();
            info.svcid = o.optInt("svcid");
            info.type = o.optInt("type");
            info.data = o.optString("data");
            list.add(info);
        }
        return list;
    }
}
