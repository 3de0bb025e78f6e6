/* Replacement for the outside SDK com.secure.sportal (not available): a sub-account of a
 * web service (the user data's subaccount_list). */
package com.secure.sportal.entry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SPServiceSSOSubInfo {
    public int svcid;
    public String account;
    public String password;

    /** Never null. */
    public static List<SPServiceSSOSubInfo> parseList(JSONArray array) {
        List<SPServiceSSOSubInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            SPServiceSSOSubInfo info = new SPServiceSSOSubInfo();
            info.svcid = o.optInt("svcid");
            info.account = o.optString("account");
            info.password = o.optString("password");
            list.add(info);
        }
        return list;
    }
}
