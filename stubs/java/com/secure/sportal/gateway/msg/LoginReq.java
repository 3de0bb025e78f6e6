/* Replacement for the outside SDK com.secure.sportal (not available): the device facts sent
 * with a login. */
package com.secure.sportal.gateway.msg;

import android.os.Build;

import com.secure.comm.app.SPApplication;
import com.secure.comm.utils.SPDeviceUtil;

import org.json.JSONObject;

public class LoginReq {
    public static JSONObject devInfo(Object unused, Object unused2) {
        JSONObject o = new JSONObject();
        try {
            o.put("os", "Android");
            o.put("os_version", Build.VERSION.RELEASE);
            o.put("model", Build.MODEL);
            o.put("manufacturer", Build.MANUFACTURER);
            if (SPApplication.getApp() != null) {
                o.put("devid", SPDeviceUtil.getDevID_Lagged(SPApplication.getApp()));
                o.put("name", SPDeviceUtil.getDeviceName(SPApplication.getApp()));
            }
        } catch (Exception ignored) {
            // a partial device description is still sent
        }
        return o;
    }
}
